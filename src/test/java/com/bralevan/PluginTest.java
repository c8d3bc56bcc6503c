package com.bralevan;

/** The tests: PluginExample's jobs and cases. */
public class PluginTest extends PluginExample {
}
