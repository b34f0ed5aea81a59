/*
 * Empty class with no fields or methods, only the implicit constructor.
 */
package com.lanrifen.ecpaysdk.bean;

public class BankPayResult {
}
