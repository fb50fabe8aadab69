/*
 * The error a handler reports to the Dart side: the wrappers send code, message and details as the
 * three entries of an error reply.
 */
package app.pigeon

class PigeonError(
  val code: String,
  override val message: String? = null,
  val details: Any? = null,
) : Throwable()
