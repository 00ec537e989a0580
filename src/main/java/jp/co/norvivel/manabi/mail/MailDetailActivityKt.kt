/*
 * Defines the page skeleton that MailDetailActivity.showMail fills with String.format: a header
 * holding the sender and title, a divider line, and the mail body.
 */
@file:JvmName("MailDetailActivityKt")

package jp.co.norvivel.manabi.mail

/**
 * The three %s slots take sender, title and body in that order; each literal percent sign is
 * written %% so that String.format leaves it alone.
 */
internal val htmlTemplate = """
<!doctype html>
<html lang="ja">
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1, shrink-to-fit=no">
<style>
body {
margin: 0px;
font-family: Arial, Verdana;
}
img {
max-width: 100%%;
height: auto;
}

#top {
margin: 12px 12px 12px 12px;
}
#top .sender{
font-size: 14px;
color: #0074cc;
margin: 0px;
}
#top .title{
font-size: 15px;
font-weight: bold;
color: #0074cc;
margin: 0px;
margin-top: 2px;
}
#top .date {
font-size: 12px;
color:#86898B;
margin: 0px;
margin-top: 2px;
}
.line {
height: 0.5px;
width: 100%%;
background-color: #CDD8DD;
margin: 0px;
}
a:link {
color: #079DDC;
}
.content {
font-size: 14px;
margin: 12px;
word-break:break-word;
}
</style>
</head>
<body>
<div id="top">
<p class="sender">
%s
</p>
<p class="title">
%s
</p>
</div>
<div class="line">
</div>
<div class="content">
<p>
%s
</p>
</div>
</body>
</html>
"""
