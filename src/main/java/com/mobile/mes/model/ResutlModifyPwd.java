/*
 * Adds no members and reuses every field of ResultModelNew as it is.
 */
package com.mobile.mes.model;

public class ResutlModifyPwd extends ResultModelNew {
}
