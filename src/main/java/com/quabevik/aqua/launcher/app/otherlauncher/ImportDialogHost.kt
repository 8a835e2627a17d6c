/*
 * Declares an empty class that the import dialog callbacks take at construction.
 */
package com.quabevik.aqua.launcher.app.otherlauncher

class ImportDialogHost
