/*
 * Hands out log4j loggers that all share one file appender, which is created on the first request.
 * Every logger it configures is kept, so a later level change reaches them all. Both methods are
 * synchronized, so the appender is built only once and the set is never changed while it is being
 * walked.
 */
package infrastructure;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * The client's loggers. They all write to logs/client.log and never to the console, where they would
 * break into the prompt, and share one level.
 */
public final class LoggingManager {
	private static final String LOG_FILE = "logs/client.log";
	private static Level level = Level.INFO;
	private static FileAppender appender;
	private static Set<Logger> loggers = new HashSet<Logger>();

	public static synchronized Logger CreateClientLogger(Class<?> type) {
		if (appender == null) {
			try {
				appender = new FileAppender(new PatternLayout("%d %-5p [%t] %c - %m%n"), LOG_FILE);
			} catch (IOException e) {
				throw new IllegalStateException("Log file " + LOG_FILE + " cannot be opened", e);
			}
		}
		Logger logger = Logger.getLogger(type);
		logger.addAppender(appender);
		// Without this, each message would also go to the root logger's appenders.
		logger.setAdditivity(false);
		logger.setLevel(level);
		loggers.add(logger);
		return logger;
	}

	/**
	 * Takes a log4j level name in any case. A name log4j does not know leaves the level as it was.
	 */
	public static synchronized void SetLoggerLevel(String levelName) {
		// The null default is how an unknown name is told apart; with a level as default, that
		// level would silently replace the current one.
		Level newLevel = Level.toLevel(levelName, null);
		if (newLevel == null) {
			return;
		}
		level = newLevel;
		for (Logger logger : loggers) {
			logger.setLevel(level);
		}
	}

	private LoggingManager(){}
}
