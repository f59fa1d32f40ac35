/*
 * Copies the bundled .srs rule sets from assets into app storage through temporary files and
 * reports which ones are usable.
 */
package lol.siag.link.vpn

import android.content.Context
import java.io.File

/** assets 里打包的本地 .srs rule-set 集合。 */
object RulesetFiles {
    val names = listOf(
        "geosite-private.srs",
        "geosite-cn.srs",
        "geoip-cn.srs",
        "geosite-geolocation-not-cn.srs",
    )

    /** 把 assets 里的 rule-set .srs 复制进 filesDir/siaglink/rulesets，
     *  返回目录以及已就绪和缺失的文件名。 */
    fun install(context: Context): RulesetInstall {
        val dir = File(context.filesDir, "siaglink/rulesets").also(File::mkdirs)
        val installed = mutableListOf<String>()
        val missing = mutableListOf<String>()
        for (name in names) {
            val dest = File(dir, name)
            val copied = runCatching {
                context.assets.open("rulesets/$name").use { input ->
                    val tempFile = File(dir, "$name.tmp")
                    tempFile.outputStream().use { input.copyTo(it) }
                    // An empty copy throws here, so that rule set is reported missing.
                    check(tempFile.length() > 0) { "empty" }
                    // When the rename fails, the bytes are copied into dest and the temp file is
                    // deleted.
                    if (!tempFile.renameTo(dest)) {
                        dest.writeBytes(tempFile.readBytes())
                        tempFile.delete()
                    }
                }
            }.isSuccess && dest.isFile && dest.length() > 0
            if (copied) installed.add(name) else missing.add(name)
        }
        return RulesetInstall(dir.absolutePath, installed, missing)
    }
}
