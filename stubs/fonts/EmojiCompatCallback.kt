// Stand-in for the callback that gets a loaded emoji typeface.
package fonts

import android.graphics.Typeface

fun interface EmojiCompatCallback {
    fun onTypefaceLoaded(typeface: Typeface?)
}
