/*
 * Builds light and dark color tables from UI proto data and picks one as active, either from the
 * configured theme type or, for SYSTEM, from the device night mode. For each color, a palette
 * color from the holder's bridge is used when there is one, else the proto's RGBA values.
 * loadTheme replaces both maps and then reselects, so activeColors points into the new data. It
 * also builds a fresh font set, taking each style's weight from the holder first and falling back
 * to a Roboto file in the app's files directory.
 */
package com.zoho.desk.platform.sdk.data

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import androidx.core.graphics.ColorUtils
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.PlatformUiHolder
import com.zoho.desk.platform.sdk.ui.theme.ZPlatformThemeType
import com.zoho.desk.platform.sdk.ui.theme.ThemeFontSet
import java.io.File
import java.util.Locale

internal class ThemeManager {

    var lightColors = HashMap<String, ThemeColor>()
    var darkColors = HashMap<String, ThemeColor>()
    /**
     * This holds a reference to one of the maps, not a copy, so reassigning either map leaves it
     * on the old one until selectActiveColors runs again.
     */
    var activeColors = lightColors

    var themeFonts = ThemeFontSet()

    fun selectActiveColors(context: Context) {
        when (LocaleConfig.getInstance().themeType) {
            // Falls back to light when no dark colors were loaded.
            ZPlatformThemeType.DARK -> activeColors = if (darkColors.isNotEmpty()) darkColors else lightColors
            ZPlatformThemeType.LIGHT -> activeColors = lightColors
            ZPlatformThemeType.SYSTEM -> {
                val mode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                when (mode) {
                    // Any other masked value, including undefined, selects light.
                    Configuration.UI_MODE_NIGHT_YES -> activeColors = if (darkColors.isNotEmpty()) darkColors else lightColors
                    else -> activeColors = lightColors
                }
            }
        }
    }

    fun loadTheme(context: Context, uiData: ZPlatformUIProto.ZPApp, uiHolder: PlatformUiHolder?) {
        lightColors = buildColorMap(uiData.lightColorsList, uiHolder, isDark = false)
        darkColors = buildColorMap(uiData.darkColorsList, uiHolder, isDark = true)
        // This must follow both assignments, or activeColors would still reference the replaced
        // maps.
        selectActiveColors(context)

        val fontSet = ThemeFontSet()
        // The new set is assigned at once and filled in place below.
        themeFonts = fontSet

        val fontStyles = uiData.fontStylesList
        fontSet.fontStyles.clear()
        fontSet.fontsByWeight.clear()
        fontSet.fontStyles.addAll(fontStyles)

        for (fontStyle in fontStyles) {
            // A null from the holder leaves the entry null so the fallback runs; repeated weights
            // are looked up again and overwrite.
            fontSet.fontsByWeight[fontStyle.fontWeight] = uiHolder?.getFont(fontStyle.fontWeight)
            if (fontSet.fontsByWeight[fontStyle.fontWeight] == null) {
                val fontWeight = fontStyle.fontWeight
                if (fontSet.fontsByWeight[fontWeight] == null) {
                    // Fall back to a Roboto file in the app's files directory; a broken file is removed
                    val fontFile = File(context.filesDir, "roboto-${fontWeight.name.lowercase(Locale.ENGLISH)}.ttf")
                    try {
                        // The file name lowercases the weight's enum name, so a weight named X
                        // gives roboto-x.ttf; an empty or absent file goes to loadFont instead.
                        val typeface = if (fontFile.exists() && fontFile.length() != 0L) {
                            Typeface.createFromFile(fontFile)
                        } else {
                            fontSet.loadFont(
                                context,
                                "roboto",
                                fontWeight,
                                context,
                                fontFile
                            )
                        }
                        if (typeface != null) {
                            fontSet.fontsByWeight[fontWeight] = typeface
                        }
                    } catch (e: Exception) {
                        // The weight stays null, and the next load no longer finds the deleted
                        // file.
                        fontFile.delete()
                    }
                }
            }
        }
    }

    fun buildColorMap(
        rgbColors: List<ZPlatformUIProto.ZPColorRGB>,
        uiHolder: PlatformUiHolder?,
        isDark: Boolean
    ): HashMap<String, ThemeColor> {
        val colorMap = HashMap<String, ThemeColor>()
        // This is null when the holder, bridge or palette is absent.
        val themeColorPalette = uiHolder
            ?.bridge
            ?.getThemeColorPalette(isDark)

        for (value in rgbColors) {
            // With no palette entry, for example, a = 0.5 gives alpha (0.5 * 255).toInt() = 127.
            val colorInt =
                themeColorPalette?.colors?.get(value.rUid)
                    ?: if (value.a == 1f)
                        Color.rgb(value.r, value.g, value.b)
                    else
                        ColorUtils.setAlphaComponent(Color.rgb(value.r, value.g, value.b), (value.a * 255).toInt())

            // Keyed by colorUid, so a repeated colorUid keeps the last entry.
            colorMap[value.colorUid] = ThemeColor(rUid = value.rUid, rgbColorInt = colorInt)
        }
        return colorMap
    }

    data class ThemeColor(
        val rUid: String,
        var rgbColorInt: Int
    ) {
        override fun toString(): String = "ZPlatformColor(rUid=$rUid, rgbColorInt=$rgbColorInt)"
    }
}
