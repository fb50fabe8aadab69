/*
 * Bird faces that stand for a challenge rather than a friend's own face: an expression
 * "challenge:<name>" names the avatar saved as challenge_avatars/<name>.png in the Flutter files.
 */
package app.notifications

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

class ChallengeAvatarLoader private constructor() {
    fun parseChallengeKey(expression: String): String? =
        expression.takeIf { it.startsWith(PREFIX) }?.removePrefix(PREFIX)?.takeIf { it.isNotEmpty() }

    fun loadAvatarBitmap(context: Context, key: String): Bitmap? {
        val file = File(context.getDir("flutter", Context.MODE_PRIVATE), "challenge_avatars/$key.png")
        return if (file.isFile) BitmapFactory.decodeFile(file.path) else null
    }

    companion object {
        private const val PREFIX = "challenge:"
        val instance = ChallengeAvatarLoader()
    }
}
