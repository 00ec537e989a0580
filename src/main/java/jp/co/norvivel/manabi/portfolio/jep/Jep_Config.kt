package jp.co.norvivel.manabi.portfolio.jep

/**
 * These template file names are top-level var, not val, so any code in the package can reassign
 * them. A reader gets whatever value is set at the moment it reads.
 */
var jepSyokai = "JEP_Syokai.html"
var jepPortfolioContentsTemplate = "JEP_PortfolioContentsTemplate.html"
var jepPortfolioContentsTemplateExample = "JEP_PortfolioContentsTemplate_Example.html"


/**
 * "PCA2" is listed twice. mapOf keeps the last value for a repeated key, so "PCA2" maps to 26654,
 * not 27000, and the map has seven entries, not eight. "PCS2", "PCA2" and "PCP2" are written as
 * sharing 27000, but only "PCS2" and "PCP2" end up with it.
 */
var jepFieldsGrouping = mapOf(
    Pair("PCU", 26656), Pair("PCS2", 27000), Pair("PCA2", 27000), Pair("PCP2", 27000),
    Pair("PCS",26653), Pair("PCA2", 26654), Pair("PCP", 26655), Pair("PCO", 28301))
/**
 * Keys are three-digit strings from "110" to "156", so a lookup must pass the code as a String. An
 * Int such as 123 or a form without the leading digits finds nothing, and get returns null. "110"
 * (その他) is listed last, so iteration order is not numeric order.
 */
var jepPrefecture = mapOf(
    Pair("111", "北道北道"), Pair("112", "青森県青森県"), Pair("113", "岩手県岩手県"),
    Pair("114", "宮城県宮城県"), Pair("115", "秋田県秋田県"), Pair("116", "山形県山形県"),
    Pair("117", "福島県福島県"), Pair("118", "茨城県茨城県"), Pair("119", "栃木県栃木県"),
    Pair("120", "群馬県群馬県"), Pair("121", "埼玉県埼玉県"), Pair("122", "千葉県千葉県"), Pair("123", "東京都東京都"), Pair("124", "神奈川県神奈川県"), Pair("125", "山梨県山梨県"), Pair("126", "長野県長野県"), Pair("127", "静岡県静岡県"), Pair("128", "新潟県新潟県"), Pair("129", "富山県富山県"), Pair("130", "石川県石川県"), Pair("131", "福井県福井県"), Pair("132", "岐阜県岐阜県"), Pair("133", "愛知県愛知県"), Pair("134", "三重県三重県"), Pair("135", "滋賀県滋賀県"), Pair("136", "京都府京都府"), Pair("137", "大阪府大阪府"), Pair("138", "兵庫県兵庫県"), Pair("139", "奈良県奈良県"), Pair("140", "岡山県岡山県"), Pair("141", "広島県広島県"), Pair("142", "島根県島根県"), Pair("143", "鳥取県鳥取県"), Pair("144", "山口県山口県"), Pair("145", "香川県香川県"), Pair("146", "愛媛県愛媛県"), Pair("147", "徳島県徳島県"), Pair("148", "高知県高知県"), Pair("149", "福岡県福岡県"), Pair("150", "佐賀県佐賀県"), Pair("151", "長崎県長崎県"), Pair("152", "熊本県熊本県"), Pair("153", "大分県大分県"), Pair("154", "宮崎県宮崎県"), Pair("155", "鹿児島県鹿児島県"), Pair("156", "沖縄県沖縄県"), Pair("110", "その他その他"))

//大会規模
val jepTournamentScale= mapOf<String, String>(
    Pair("P519", "国際"), Pair("P520", "全国"), Pair("P521", "ブロック（東北・関東・近畿・九州等）"), Pair("P522", "都道府県"), Pair("P523", "地区"), Pair("P524", "市区町村"), Pair("P525", "その他"),
    Pair("P640", "国際"), Pair("P641", "全国"), Pair("P642", "ブロック（東北・関東・近畿・九州等）"), Pair("P643", "都道府県"), Pair("P644", "地区"), Pair("P645", "市区町村"), Pair("P646", "校内"), Pair("P647", "その他"),
    Pair("P533", "国際"), Pair("P534", "全国"), Pair("P535", "ブロック（東北・関東・近畿・九州等）"), Pair("P536", "都道府県"), Pair("P537", "地区"), Pair("P538", "市区町村"), Pair("P539", "その他"),
    Pair("P540", "国際"), Pair("P541", "全国"), Pair("P542", "ブロック（東北・関東・近畿・九州等）"), Pair("P543", "都道府県"), Pair("P544", "地区"), Pair("P545", "市区町村"), Pair("P546", "その他"),
    Pair("P547", "国際"), Pair("P548", "全国"), Pair("P549", "ブロック（東北・関東・近畿・九州等）"), Pair("P550", "都道府県"), Pair("P551", "地区"), Pair("P552", "市区町村"), Pair("P553", "その他"),
    Pair("P554", "国際"), Pair("P555", "全国"), Pair("P556", "ブロック（東北・関東・近畿・九州等）"), Pair("P557", "都道府県"), Pair("P558", "地区"), Pair("P559", "市区町村"), Pair("P560", "その他"),
    Pair("P624", "国際"), Pair("P625", "全国"), Pair("P626", "ブロック（東北・関東・近畿・九州等）"), Pair("P627", "都道府県"), Pair("P628", "地区"), Pair("P629", "市区町村"), Pair("P630", "校内"), Pair("P631", "その他"),
    Pair("P561", "国際"), Pair("P562", "全国"), Pair("P563", "ブロック（東北・関東・近畿・九州等）"), Pair("P564", "都道府県"), Pair("P565", "地区"), Pair("P566", "市区町村"), Pair("P567", "その他"),
    Pair("P568", "国際"), Pair("P569", "全国"), Pair("P570", "ブロック（東北・関東・近畿・九州等）"), Pair("P571", "都道府県"), Pair("P572", "地区"), Pair("P573", "市区町村"), Pair("P574", "その他"),
    Pair("P575", "国際"), Pair("P576", "全国"), Pair("P577", "ブロック（東北・関東・近畿・九州等）"), Pair("P578", "都道府県"), Pair("P579", "地区"), Pair("P580", "市区町村"), Pair("P581", "その他"),
    Pair("P582", "国際"), Pair("P583", "全国"), Pair("P584", "ブロック（東北・関東・近畿・九州等）"), Pair("P585", "都道府県"), Pair("P586", "地区"), Pair("P587", "市区町村"), Pair("P588", "その他"),
    Pair("P589", "国際"), Pair("P590", "全国"), Pair("P591", "ブロック（東北・関東・近畿・九州等）"), Pair("P592", "都道府県"), Pair("P593", "地区"), Pair("P594", "市区町村"), Pair("P595", "その他"),
    Pair("P596", "国際"), Pair("P597", "全国"), Pair("P598", "ブロック（東北・関東・近畿・九州等）"), Pair("P599", "都道府県"), Pair("P600", "地区"), Pair("P601", "市区町村"), Pair("P602", "その他"),
    Pair("P632", "国際"), Pair("P633", "全国"), Pair("P634", "ブロック（東北・関東・近畿・九州等）"), Pair("P635", "都道府県"), Pair("P636", "地区"), Pair("P637", "市区町村"), Pair("P638", "校内"), Pair("P639", "その他"),
    Pair("P603", "国際"), Pair("P604", "全国"), Pair("P605", "ブロック（東北・関東・近畿・九州等）"), Pair("P606", "都道府県"), Pair("P607", "地区"), Pair("P608", "市区町村"), Pair("P609", "その他"),
    Pair("P610", "国際"), Pair("P611", "全国"), Pair("P612", "ブロック（東北・関東・近畿・九州等）"), Pair("P613", "都道府県"), Pair("P614", "地区"), Pair("P615", "市区町村"), Pair("P616", "その他"),
    Pair("P617", "国際"), Pair("P618", "全国"), Pair("P619", "ブロック（東北・関東・近畿・九州等）"), Pair("P620", "都道府県"), Pair("P621", "地区"), Pair("P622", "市区町村"), Pair("P623", "その他"),
    Pair("P526", "国際"), Pair("P527", "全国"), Pair("P528", "ブロック（東北・関東・近畿・九州等）"), Pair("P529", "都道府県"), Pair("P530", "地区"), Pair("P531", "市区町村"), Pair("P532", "その他")
)

//訪問目的
val jepVisitPurpose = mapOf(
    Pair("P511", "実験"), Pair("P512", "見学"), Pair("P513", "指導"), Pair("P514", "その他")
)

//単著か共著か
val jepCollaborationSole = mapOf(
    Pair("1", "単著"), Pair("2", "共著")

)

//英語論文有無
val jepEnglishThesis = mapOf(
    Pair("1", "有"), Pair("2", "無")

)

//論文指導有無
val jepThesisGuidance = mapOf(
    Pair("1", "有"), Pair("2", "無")

)

//予審審査有無
val jepPreelectionExamination = mapOf(
    Pair("1", "有"), Pair("2", "無")

)

//団体か個人か
val jepTeamSole = mapOf(
    Pair("1", "団体"), Pair("2", "個人")

)
