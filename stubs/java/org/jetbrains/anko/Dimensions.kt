// Replacement of the Anko library (org.jetbrains.anko) for this app: dimension resources in pixels.
package org.jetbrains.anko

import android.content.Context

/** The dimension resource [resource] in whole pixels. */
fun Context.dimen(resource: Int): Int = resources.getDimensionPixelSize(resource)
