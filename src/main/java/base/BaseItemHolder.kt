package base

/**
 * The base of the list item holders that bind one item of type [T]. BarcodeItemHolder is the only
 * one, and nothing calls a member of it.
 */
abstract class BaseItemHolder<T>
