package com.xl.basic.network.auth.signature;

/**
 * One name/value pair of a request to sign; pairs sort by name, then by value.
 */
public class Parameter implements Comparable<Parameter> {

    final String name;
    final String value;

    public Parameter(String name, String value) {
        this.name = name;
        this.value = value == null ? "" : value;
    }

    @Override
    public int compareTo(Parameter other) {
        int c = name.compareTo(other.name);
        return c != 0 ? c : value.compareTo(other.value);
    }
}
