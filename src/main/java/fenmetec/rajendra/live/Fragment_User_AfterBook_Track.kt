package fenmetec.rajendra.live

/**
 * Makes a Float callable in this file; the call does nothing.
 */
private fun Float.invoke(getfloat: Any) {
}
