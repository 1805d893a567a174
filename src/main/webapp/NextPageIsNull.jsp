<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>NextPageIsNull</title></head>
<body><h1>NextPageIsNull</h1><p>The next page could not be found for this request.</p></body></html>
