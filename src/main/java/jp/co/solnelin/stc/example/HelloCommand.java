package jp.co.solnelin.stc.example;

import java.io.IOException;

import javax.servlet.ServletException;

import jp.co.solnelin.stc.ptier.AbstractCommand;

/**
 * 例：JobID「hello」のCommandです。
 * リクエストパラメータ name と InfoStrings の greeting をセッション経由で画面に渡します。
 */
public class HelloCommand extends AbstractCommand {

    protected String doProcess() throws ServletException, IOException {
        sessionManager.setAttribute("name", dataHolder.getParameter("name"));
        sessionManager.setAttribute("greeting", infoStrings.getInfo("greeting"));
        return urls.getUrl("hello");
    }

    protected String[] getSessionAttributeNames() {
        return new String[] {"name", "greeting"};
    }
}
