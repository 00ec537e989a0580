/*
 * Maps short assessment codes to tag strings. Some codes share a tag: EA and EO both map to
 * "2006", and LA and LO both map to "2204".
 */
package jp.co.norvivel.manabi.portfolio

val assessTags: Map<String, String> = mapOf(
                            "SS"     to "2002",
                            "PG"     to "2201",
                            "MM"     to "2003",
                            "MJ"     to "2004",
                            "MK"     to "2005",
                            "MS"     to "2001",

                            "MS2"    to "2202",
                            "EA"     to "2006",
                            "EO"     to "2006",
                            "GS"     to "2007",
                            "GA"     to "2203",
                            "LA"     to "2204",  // 論理言語力
                            "LO"     to "2204"   // 論理言語力
        )
