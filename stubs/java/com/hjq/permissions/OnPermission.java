// Stand-in for the permission library com.hjq.permissions (XXPermissions), which no registry here serves.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    void hasPermission(List<String> granted, boolean all);

    void noPermission(List<String> denied, boolean quick);
}
