/*
 * Stores widget PNGs per widget index under root, in batches. A session creates a UUID-named
 * staging directory inside the widget's directory and writes numbered PNGs, each through a partial
 * file and a rename. publish writes that batch's name into published.txt, keeps the previous
 * batch, and stamps the other batches with a retired time, deleting them on a later publish once
 * ten minutes have passed. Closing a session without publishing removes its staging directory; now
 * and beforeImageDeleted can be replaced.
 */
package com.tordatro.finch

import java.io.BufferedOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.UUID

/**
 * Publishes widget PNGs as one directory atomically.
 */
class WidgetImageStore(
  private val root: File,
  private val now: () -> Long = System::currentTimeMillis,
  private val beforeImageDeleted: (File) -> Unit = {},
) {
  /**
   * Opens a fresh publication staged outside the live image directory.
   */
  fun openWidgetSession(widgetIndex: Int): WidgetImageSession {
    // Widget index 3 maps to root/3.
    val widgetDirectory = File(root, widgetIndex.toString())
    return WidgetImageSession(widgetDirectory = widgetDirectory)
  }

  /**
   * Staged widget PNG batch that must be explicitly published before becoming current.
   */
  inner class WidgetImageSession(private val widgetDirectory: File) : Closeable {
    private val stagingDirectory = File(widgetDirectory, UUID.randomUUID().toString())
    private var nextIndex = 0
    private var committed = false

    init {
      // mkdirs returns false when creation fails, so a session that cannot stage throws before any
      // image is written.
      if (!stagingDirectory.mkdirs()) throw IOException("Cannot create widget image directory")
    }

    /**
     * Writes one image into the unpublished batch.
     */
    fun writeImage(write: (OutputStream) -> Boolean): File {
      // The post-increment numbers files 0.png, 1.png and so on, in write order.
      val destination = File(stagingDirectory, "${nextIndex++}.png")
      writeFileAtomically(destination) { output ->
        val written = write(output)
        // A false from the encoder aborts the write, and the partial file is removed by
        // writeFileAtomically's finally block.
        if (!written) throw IOException("Cannot encode widget image")
      }
      return destination
    }

    /**
     * Writes raw PNG bytes into the unpublished batch.
     */
    fun writePng(png: ByteArray): File = writeImage { it.write(png); true }

    /**
     * Marks the staged batch as current. The previous batch is kept; other batches are deleted once they have been
     * retired for longer than the retention period.
     */
    fun publish() {
      // Set before the pointer is written, so close will not delete this batch even if publish
      // later throws.
      committed = true
      val currentPointer = File(widgetDirectory, CurrentPointerFileName)
      // Null on the first publish, when no pointer file exists yet.
      val previousBatchName = currentPointer.takeIf { it.exists() }?.readText()

      writeFileAtomically(currentPointer) { output ->
        output.write(stagingDirectory.name.toByteArray(Charsets.UTF_8))
      }

      // Mark superseded batches as retired and delete those retired before the cutoff.
      val currentBatches = setOf(stagingDirectory.name, previousBatchName)
      // With now at 1,000,000, the cutoff is 400,000: a batch stamped 400,000 is deleted and one
      // stamped 400,001 is kept.
      val cutoff = now() - RetiredBatchRetentionMs
      widgetDirectory.listFiles()?.forEach { batchDirectory ->
        if (!batchDirectory.isDirectory || batchDirectory.name in currentBatches) return@forEach
        val retiredMarker = File(batchDirectory, RetiredBatchFileName)
        if (!retiredMarker.exists()) {
          // A batch just superseded is only stamped here; it can be deleted at the earliest on a
          // later publish.
          retiredMarker.writeText(now().toString())
        } else if ((retiredMarker.readText().toLongOrNull() ?: now()) <= cutoff) {
          deleteImagesIn(batchDirectory)
        }
      }
    }

    override fun close() {
      // Without publish, the staging directory and its PNGs are removed.
      if (!committed) deleteImagesIn(stagingDirectory)
    }
  }

  /** Deletes every widget image. */
  fun deleteAllImages() {
    deleteImagesIn(root)
  }

  /** Deletes images owned by a single native widget. */
  fun deleteWidgetImages(widgetIndex: Int) {
    deleteImagesIn(File(root, widgetIndex.toString()))
  }

  private fun deleteImagesIn(directory: File) {
    // walkBottomUp visits files before their directory, so each directory is empty when deleted;
    // all files, including pointers and markers, go, and the first failure throws.
    directory.walkBottomUp().forEach { file ->
      if (file.isFile && file.extension == "png") beforeImageDeleted(file)
      if (file.exists() && !file.delete()) throw IOException("Cannot delete widget image file")
    }
  }

  private fun writeFileAtomically(destination: File, write: (OutputStream) -> Unit) {
    // Placed beside the destination so the rename stays within one directory.
    val partial = File(destination.parentFile, destination.name + ".partial")
    try {
      partial.outputStream().buffered().use(write)
      if (!partial.renameTo(destination)) throw IOException("Cannot finish writing widget image file")
    } finally {
      // After a successful rename the partial file is already gone, so this only clears leftovers
      // from failed writes.
      partial.delete()
    }
  }

  internal companion object {
    const val CurrentPointerFileName = "published.txt"
    const val RetiredBatchFileName = "retired"
    const val RetiredBatchRetentionMs = 10 * 60 * 1_000L
  }
}
