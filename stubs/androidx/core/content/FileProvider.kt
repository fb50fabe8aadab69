/*
 * Stand-in for androidx.core's FileProvider: serves files under the app's files directory as
 * content://<authority>/files/<path>, read-only.
 */
package androidx.core.content

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import java.io.File
import java.io.FileNotFoundException

open class FileProvider : ContentProvider() {
  override fun onCreate(): Boolean = true

  private fun fileFor(uri: Uri): File {
    val root = context!!.filesDir.canonicalFile
    val file = File(root, uri.path.orEmpty().removePrefix("/files/")).canonicalFile
    if (!file.path.startsWith(root.path)) throw FileNotFoundException(uri.toString())
    return file
  }

  /**
   * The mode is ignored and the file always opens read-only, while androidx honours write modes
   * such as "w".
   */
  override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
    ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY)

  /**
   * Only .png gets a real type here; androidx looks up any extension in MimeTypeMap.
   */
  override fun getType(uri: Uri): String = if (uri.path.orEmpty().endsWith(".png")) "image/png" else "application/octet-stream"

  override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
    val file = fileFor(uri)
    return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf(file.name, file.length())) }
  }

  override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException("read-only")

  override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = throw UnsupportedOperationException("read-only")

  /**
   * This throws, where androidx deletes the file and returns 1 or 0.
   */
  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = throw UnsupportedOperationException("read-only")

  companion object {
    fun getUriForFile(context: Context, authority: String, file: File): Uri {
      val relative = file.canonicalFile.relativeTo(context.filesDir.canonicalFile).path
      return Uri.Builder().scheme("content").authority(authority).path("files/$relative").build()
    }
  }
}
