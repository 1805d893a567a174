<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>DoubleClickErrorPage</title></head>
<body><h1>DoubleClickErrorPage</h1><p>The previous request of this session is still running.</p></body></html>
