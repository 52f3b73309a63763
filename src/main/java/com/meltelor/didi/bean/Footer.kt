/*
 * Declares an empty serializable type with no fields or behavior.
 */
package com.meltelor.didi.bean

import java.io.Serializable

class Footer : Serializable
