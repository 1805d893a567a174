<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>hello</title></head>
<body><p id="greeting"><%= session.getAttribute("greeting") %></p>
<p id="name"><%= String.valueOf(session.getAttribute("name")).replace("&", "&amp;").replace("<", "&lt;") %></p>
<p id="file"><%= session.getAttribute("file") %></p></body></html>
