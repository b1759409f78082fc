/*
 * Declares an empty public class that has no fields or methods and only the implicit default
 * constructor.
 */
package com.elrelio.chaokuai.chaokuai.config;

public class Cart {
}
