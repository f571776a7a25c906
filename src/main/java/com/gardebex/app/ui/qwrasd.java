/*
 * Declares an empty public class with no fields or methods.
 */
package com.gardebex.app.ui;

public class qwrasd {
}
