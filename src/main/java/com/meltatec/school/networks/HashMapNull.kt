package com.meltatec.school.networks

/** A String form map (Retrofit @FieldMap) that stores a null value as "", which Retrofit would refuse. */
open class HashMapNull : HashMap<String, String?>() {
    override fun put(key: String, value: String?): String? = super.put(key, value ?: "")
}
