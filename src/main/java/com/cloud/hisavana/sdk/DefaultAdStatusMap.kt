package com.cloud.hisavana.sdk

/**
 * Why each skipped default ad was skipped, by ad creative id, in the order found. Its string is
 * the status string handed to the result listener.
 */
class DefaultAdStatusMap<K, V> : LinkedHashMap<K, V>()
