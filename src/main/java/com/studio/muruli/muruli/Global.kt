/*
 * Declares an Application subclass that adds nothing to the base class.
 */
package com.studio.muruli.muruli

import android.app.Application

class Global : Application()
