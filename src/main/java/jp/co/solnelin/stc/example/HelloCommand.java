/*
 * Puts the request's name parameter, the greeting info string and the saved path of the file item
 * into the session, then returns the page registered under the key hello.
 */
package jp.co.solnelin.stc.example;

import java.io.IOException;

import javax.servlet.ServletException;

import jp.co.solnelin.stc.ptier.AbstractCommand;

/**
 * 例：JobID「hello」のCommandです。
 * リクエストパラメータ name、InfoStrings の greeting、ファイル項目 file の保存先を
 * セッション経由で画面に渡します。
 */
public class HelloCommand extends AbstractCommand {

    protected String doProcess() throws ServletException, IOException {
        sessionManager.setAttribute("name", dataHolder.getParameter("name"));
        sessionManager.setAttribute("greeting", infoStrings.getInfo("greeting"));
        sessionManager.setAttribute("file", dataHolder.getSaveFileName("file"));
        return urls.getUrl("hello");
    }

    /**
     * Names the same three attributes doProcess sets.
     */
    protected String[] getSessionAttributeNames() {
        return new String[] {"name", "greeting", "file"};
    }
}
