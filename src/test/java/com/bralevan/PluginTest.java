/*
 * Inherits every test and the Robolectric runner from PluginExample, running them again.
 */
package com.bralevan;

public class PluginTest extends PluginExample {
}
