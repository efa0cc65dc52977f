package com.xl.basic.network.auth.internal;

/**
 * Has no members, so it holds no state and builds nothing.
 */
public class RequestClientBuilder {
}
