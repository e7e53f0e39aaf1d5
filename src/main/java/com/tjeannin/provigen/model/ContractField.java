/*
 * Pairs a field name with its type string; both fields are public and can be reassigned after
 * construction.
 */
package com.tjeannin.provigen.model;

public class ContractField {

    public String name;
    public String type;

    public ContractField(String name, String type) {
        this.name = name;
        this.type = type;
    }
}
