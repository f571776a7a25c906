/*
 * Declares an empty class with no fields, methods or behaviour of its own.
 */
package com.gardebex.app.ui.fragment;

public class DealListFragment {}
