<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>ExceptionPage</title></head>
<body><h1>ExceptionPage</h1><p><%= String.valueOf(request.getAttribute("exception")).replace("&", "&amp;").replace("<", "&lt;") %></p></body></html>
