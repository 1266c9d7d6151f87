/*
 * Declares a class with no members, fields or behavior of its own.
 */
package com.mirarix.mycakesweets.utils

class Support
