// Stand-in for the application server (not part of the plug-in): a java.util.logging Logger that also logs catalogue messages by id.
package jeus.util.logging;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import jeus.util.logging.message.ErrorMsgManager;

public class JeusLogger extends Logger {

    protected JeusLogger(String name) {
        super(name, null);
    }

    public static JeusLogger getJeusLogger(String name) {
        JeusLogger logger = new JeusLogger(name);
        LogManager.getLogManager().addLogger(logger);
        return logger;
    }

    public void log(Level level, int id, Object[] params) {
        log(level, id, params, null);
    }

    public void log(Level level, int id, Throwable thrown) {
        log(level, id, null, thrown);
    }

    /** Logs the pattern recorded for id; the formatter fills its {n} from params. */
    public void log(Level level, int id, Object[] params, Throwable thrown) {
        if (!isLoggable(level)) {
            return;
        }
        LogRecord record = new LogRecord(level, ErrorMsgManager.getPattern(id));
        record.setLoggerName(getName());
        record.setParameters(params);
        record.setThrown(thrown);
        log(record);
    }
}
