package com.valtano.utillog;

import java.util.logging.Logger;

/**
 * A named logger of the program; LoggerSupport makes them and sets where their output goes.
 */
public class Log
{
    protected final Logger _logger;

    public Log(String name)
    {
        _logger = Logger.getLogger(name);
    }
}
