/*
 * Holds one BaseActivity, exposed to Java callers as a plain field.
 */
package com.quabevik.aqua.launcher.app

import base.BaseActivity

class ClientHolder constructor (@JvmField val client: BaseActivity)
