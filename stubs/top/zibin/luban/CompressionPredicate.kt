// Stand-in for the Luban image-compression library's CompressionPredicate: false keeps a file as it is.
package top.zibin.luban

interface CompressionPredicate {
    fun apply(path: String?): Boolean
}
