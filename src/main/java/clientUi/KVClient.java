/*
 * Console front end for a key-value client. run reads lines from standard input, splits each into
 * whitespace tokens and dispatches on the lowercased first word to connect, disconnect, put, get,
 * log level, help or quit, handing network work to a KVStorage. Server replies and connection
 * status come back on the storage's connection thread through handleReply. It prints them and
 * redraws the prompt, so output may appear between the user's commands. Leaving the loop
 * disconnects the storage before the program exits.
 */
package clientUi;

import elleVik.Commands;
import elleVik.KVStorage;
import elleVik.KVStorageInterface;
import elleVik.KVStorageListener;

import infrastructure.ExceptionHandler;
import infrastructure.LoggingManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class KVClient implements Runnable, KVStorageListener
{    
    private Logger logger = LoggingManager.CreateClientLogger(KVClient.class);
    /**
     * Created in the constructor with this client as its listener; every network command goes
     * through it.
     */
    private KVStorageInterface storage;
    /**
     * Set and cleared only on the thread running run; quit or the end of input clears it.
     */
    private boolean isRunning;
    private String CONSOLE_MESSAGE = "EchoClient>";
    
    public static void main(String[] args) {
        new KVClient().run();
    }

    public KVClient(){
        storage = new KVStorage();
        storage.AddListener(this);
    }

    public void run() 
    {
        logger.info("Starting Application");
        Println("Welcome to EchoClient DLY. Version 2.0.");
        isRunning = true;
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        logger.debug("Input Stream Reader created");

        Print( CONSOLE_MESSAGE);
     
        // Any exception from a command is logged and reported, and the loop keeps reading. Only
        // quit, or the end of input, ends it.
        while (isRunning) 
        {
            try
            {                
                String inputOption = input.readLine();                
                // A closed input is handled as quit, so the program ends instead of failing on
                // null at every pass.
                if (inputOption == null) inputOption = Commands.QUIT;
                logger.info(inputOption);
                handleInputUser(inputOption);
            }
            catch (Exception ex)
            {
                logger.error(ex);
                ExceptionHandler.Handle(ex);
                Print(CONSOLE_MESSAGE);
            }            
        }        

        try 
        {
        	// Closes any open connection on exit; a failure here is only logged, so Bye is still
        	// printed.
        	storage.disconnect();
        } 
        catch (Exception ex) 
        {
            logger.warn("Storage disconnect has failed.");
        }
        
        Println("Bye");
        logger.info("Application closed.");
    }

	@Override
	public void handleReply(String msg) 
	{
		// Runs on the connection thread, not the console thread, so the prompt is printed again
		// after each reply.
		Println(msg);
		Print(CONSOLE_MESSAGE);
	}
    
    private void handleInputUser(String inputOption) throws Exception
    {
        // Splits on single whitespace characters, so "put a b" gives three tokens. An empty line
        // gives one empty token, which falls through to Unknown Command.
        String[] tokens = inputOption.trim().split("\\s");
        if (tokens.length > 0)
        {            
            // Only the command word is lowercased; keys and values keep their case.
            String command = tokens[0].toLowerCase();
            logger.info("Input command " + command);           
            
            if (command.compareTo(Commands.CONNECT) == 0)
            {
                connect(tokens);
            }
            else
            {
                if (command.compareTo(Commands.DISCONNECT) == 0)
                {
                    disconnect(tokens);
                }
                else
                {
                    if (command.compareTo(Commands.HELP) == 0)
                    {
                        Println("This is your EchoClient application.");
                        PrintHelp();
                        Print(CONSOLE_MESSAGE);
                    }                       
                    else
                    {
                        if (command.compareTo(Commands.LOG_LEVEL) == 0)
                        {
                            setLogLevel(tokens);
                            Print(CONSOLE_MESSAGE);
                        }
                        else
                        {
                            if (command.compareTo(Commands.QUIT) == 0)
                            {
                                // Ends the loop in run, which then disconnects the storage.
                                isRunning = false;
                            }
                            else
                            {
                            	if (command.compareTo(Commands.PUT) == 0)
                                {
                                    put(tokens);                                       
                                }else 
                                if (command.compareTo(Commands.GET) == 0)
                                {
                                	get(tokens);
                                }
                                
                                else 
                                {
                                    Println("Unknown Command");
                                    PrintHelp();
                                    Print(CONSOLE_MESSAGE);                                
                                }
                            }
                        }   
                    }                 
                }
            }
        }	
    }

    private void get(String[] tokens) throws Exception {
    	// A key must follow the command word: "get" on its own is rejected and nothing is sent.
    	if(tokens.length < 2)
    	{
    		Println("Incorrect amount of parameters");       
    	}
    	else
    	{
    		// The whole line, command word included, is what goes to the server.
    		String message = createMessage(tokens);
    		Println("Getting Value... ");                             
            storage.get(message);   
    	}           
	}

	private void put(String[] tokens) throws Exception {
    	if(tokens.length < 2)
    	{
    		Println("Incorrect amount of parameters");       
    	}
    	else
    	{
    		String message = createMessage(tokens);
    		Println("Putting Value... ");                             
            // The built line is passed as both key and value, and KVStorage sends only the value
            // argument.
            storage.put(message, message);   
    	}           
	}
	
	/**
	 * Joins the tokens with single spaces and ends the line with a carriage return, so the tokens
	 * put, a, b become "put a b\r". It needs at least one token, since the last one is read
	 * outside the loop.
	 */
	private String createMessage(String[] tokens)
	{
		StringBuilder message = new StringBuilder();
        for (int i = 0; i < tokens.length - 1; i++)
        {
            message.append(tokens[i] + " ");
        }
        message.append(tokens[tokens.length - 1]);
        message.append('\r');
        return message.toString();
	}

	private void setLogLevel(String[] tokens)
    {
        // With no argument it shows the level of this class's logger. With one argument it sets
        // the level through LoggingManager, then reads this logger back to show the result.
        if (tokens.length == 1)
        {
            Println(String.format("Log Level %s", logger.getLevel()));
        }
        else
        {
            if (tokens.length == 2)
            {
                LoggingManager.SetLoggerLevel(tokens[1]);
                Println(String.format("New Log Level is %s", logger.getLevel()));
            }
            else
            {
                Println("Incorrect amount of parameters");
            }
        }        
    }

    private void disconnect(String[] tokens) throws Exception
    {
        // Extra words after disconnect are rejected; with no connection open the call does
        // nothing, because KVStorage skips a null connection.
        if (tokens.length > 1)
        {
            Println("Incorrect amount of parameters");
        }
        else
        {
        	storage.disconnect();
            logger.debug("Disconnect executed OK");            
        }
    }

    private void connect(String[] tokens) throws Exception
    {
        if (tokens.length != 3)
        {
            Println("Incorrect amount of parameters");
            Println(CONSOLE_MESSAGE);            
        }
        else
        {
        	// Returns once the connection thread has started; the CONNECTED status reaches the
        	// console later through handleReply, when the socket opens.
        	storage.connect(tokens[1], tokens[2]);
        	logger.debug("Connect executed OK");            
        }
    }    

    public void Print (String message)
    {
        System.out.print(message);
    }

    public void Println (String message)
    {
        System.out.println(message);
    }

    public void PrintHelp() {
        Println("The following are the commands available:");
        Println("   connect <ip address> <port number>");
        Println("   disconnect");
        Println("   help");
        Println("   loglevel[<New Log Level to set>]");
        Println("   send <message to be sent. Max size of msg 128kb");
        Println("   quit");
    }
}
