/*
 * Holds a time string that init always resets to empty, whatever the constructor is given.
 */
package com.studio.muruli.muruli.activities

data class Test(var time: String) {
     init { this.time="" }
}
