/*
 * Subclass in another package that reuses MainActivity's behaviour unchanged.
 */
package com.velteno.deadahead.ajagplay;

import com.velteno.deadahead.MainActivity;

public class Main extends MainActivity
{
}
