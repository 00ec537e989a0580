/*
 * One banner entry: image and link addresses, alt text, and start and end strings.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoTopBannerItem {
    var img_url: String = ""
    var link_url: String = ""
    var alt: String = ""
    var start: String = ""
    var end: String = ""
}
