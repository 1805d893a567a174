/*
 * ControlLogic calls execute on the command a RequestHelper selects, then forwards to the returned
 * page.
 */
package jp.co.solnelin.stc.ptier;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Commandパターンの Command インターフェースです。<br>
 * ControlLogic から呼び出されるビジネスロジックはこのインターフェースを実装してください。<br>
 */
public interface Command {

    public String execute(RequestHelper requestHelper) throws ServletException, IOException;
}
