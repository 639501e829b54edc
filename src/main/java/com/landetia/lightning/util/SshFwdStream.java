package com.landetia.lightning.util;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.OpenSSHConfig;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An InputStream which connects via SSH to a remote host then creates a tunnel to the target host and port.
 * <p>
 * Connections support either publickey or password authentication. Remote host keys are checked
 * against ~/.ssh/known_hosts and ~/.ssh/config is read if present; key files are only used if specified explicitly.
 * <p>
 * Optionally open a remote shell, wait for a matching line, and log anything which comes in from the shell
 * until the channel is disconnected.
 * <p>
 * This class is <b>not</b> thread safe!
 */
public final class SshFwdStream extends InputStream {
    /** The field LOG */
    private static final Logger LOG = LoggerFactory.getLogger(SshFwdStream.class);
    
    //==================================================
    // CONSTANTS
    //==================================================

    /** The field DEF_SSH_PORT */
    public static final int DEF_SSH_PORT = 22;

    /** The field DEF_SERVER_ALIVE_INTVL_MS */
    public static final int DEF_SERVER_ALIVE_INTVL_MS = 21000;
    
    /** The field DEF_SERVER_ALIVE_COUNT */
    public static final int DEF_SERVER_ALIVE_COUNT = 3;

    /** The field DEF_BUFFER_SIZE */
    public static final int DEF_BUFFER_SIZE = 1056;

    //==================================================
    // FIELDS
    //==================================================

    /** The field name */
    private final String name;

    /** The field jsch */
    private final JSch jsch;
    
    /** The field builder */
    private final Builder builder;
    
    /** The field session */
    private Session session;
    
    /** The field shellLogger */
    private ShellLogger shellLogger;
    
    /** The field tunChan */
    private Channel tunChan;
    
    /** The field tunPipe */
    private Pipe tunPipe;
    
    /** The field tunnelIn */
    private Pipe.In tunnelIn;
    
    //==================================================
    // METHODS
    //==================================================
    
    /**
     * Instantiate SshFwdStream. This should only be called from the builder.
     *
     * @param b Builder
     */
    private SshFwdStream(Builder b) {
        // For user "u", host "h", port 22 and tunnel "t" port 4001 this gives "ssh-u@h-t:4001";
        // with port 2222 it gives "ssh-u@h:2222-t:4001". Only this name is fixed here; everything
        // else is read from the builder in open().
        this.name = "ssh-" + b.sshUser + "@" + b.sshHost + (b.sshPort == DEF_SSH_PORT ? "" : ":" + b.sshPort) + "-" + b.tunnelHost + ":" + b.tunnelPort;
        this.jsch = new JSch();
        this.builder = b;
    }

    /**
     * Open the SSH session and create the pipe to the tunnelled host. On failure any open resources MUST be closed
     *
     * @return The connected SshFwdStream
     * @throws IOException on failure to connect either to the SSH server, or the tunnel
     */
    private SshFwdStream open() throws IOException {
        try
        {
            // These must run before getSession; the config repository in particular is applied to
            // the session when it is created.
            basicOpenSshConfig(jsch);
            configureSshKey(jsch, builder);

            session = jsch.getSession(builder.sshUser, builder.sshHost, builder.sshPort);
            // In JSch setServerAliveInterval also sets the session timeout, so it must stay before
            // setTimeout below; the later call decides the socket read timeout. With the defaults
            // JSch gives up after 3 keepalives go unanswered.
            session.setServerAliveInterval(DEF_SERVER_ALIVE_INTVL_MS);
            session.setServerAliveCountMax(DEF_SERVER_ALIVE_COUNT);
            // Set the SO timeout on the socket connecting to the SSH port
            session.setTimeout(builder.readTimeout);

            if (builder.sshPassword != null)
            {
                session.setPassword(builder.sshPassword);
            }
            
            // sshConfig is a LinkedHashMap, so entries are applied in the order keys were first
            // added; a repeated key keeps its first position but its last value.
            for (Map.Entry<String,String> ent : builder.sshConfig.entrySet()) {
                session.setConfig(ent.getKey(), ent.getValue());
                LOG.trace("SSH_CON using ssh_config setting {}={}", ent.getKey(), ent.getValue());
            }
            
            long t0 = System.currentTimeMillis();
            LOG.trace("SSH_CON to={}@{}:{}...", builder.sshUser, builder.sshHost, builder.sshPort);
            // Waits up to connectTimeout ms; a failure arrives as JSchException and is rethrown
            // below wrapped in an IOException.
            session.connect(builder.connectTimeout);
            
            if (!session.isConnected()) {
                throw new IOException("SSH_ERROR name=" + name + " not connected after timeout=" + builder.connectTimeout);
            }
            
            long t1 = System.currentTimeMillis();
            LOG.debug("SSH_CON ms={} connected ok", t1 - t0);

            // Start the shell reader before the tunnel is opened
            if (builder.shellRead)
            {
                // The previous end time becomes the next start time, so each logged ms covers only
                // its own step.
                t0 = t1;
                ChannelShell shellChan = (ChannelShell)session.openChannel("shell");
                shellChan.setPty(true);
                shellChan.setPtyType("vt102");

                // The logger is made before connect because it attaches the channel's input and
                // output streams, which must be in place before the channel connects.
                shellLogger = new ShellLogger("shell-" + name, shellChan, builder.shellLogLevel, builder.shellMatch);
                shellChan.connect(builder.connectTimeout);
                
                if (!shellChan.isConnected()) {
                    throw new IOException("SSH_ERROR name=" + name + " shell not connected after timeout=" + builder.connectTimeout);
                }
                
                shellLogger.start(builder.shellTimeout);
                
                // Disconnection is checked before the match, so a shell that dropped is reported
                // as disconnected rather than as a missing pattern.
                if (!shellChan.isConnected()) {
                    throw new IOException("SSH_ERROR name=" + name + " shell disconnected");
                }
                
                if (!shellLogger.isFound()) {
                    throw new IOException("SSH_ERROR name=" + name + " shell pattern '" + builder.shellMatch + "' not found after timeout=" + builder.shellTimeout);
                }
                
                t1 = System.currentTimeMillis();
                LOG.info("SSH_CON chan=shell ms={} shell reader started", t1 - t0);
            }

            // We now have a live SSH connection which we can use to create the tunnel
            t0 = t1;
            LOG.info("SSH_CON chan=tunnel remoteAddr={} remotePort={} connectTimeout={} readTimeout={} shellTimeout={} connecting...",
                    builder.tunnelHost, builder.tunnelPort, 
                    builder.connectTimeout, builder.readTimeout, builder.shellTimeout);
            
            // The tunnel's output stream is attached before connect so that forwarded bytes have
            // somewhere to go from the first one.
            tunChan = session.getStreamForwarder(builder.tunnelHost, builder.tunnelPort);
            // The pipe gets the buffer size and the read timeout; every read of this stream goes
            // through tunnelIn.
            tunPipe = new Pipe(builder.bufferSize, builder.readTimeout);
            tunnelIn = tunPipe.asInputStream();
            tunChan.setOutputStream(tunPipe.asOutputStream());
            tunChan.connect(builder.connectTimeout);
            
            if (!tunChan.isConnected()) {
                throw new IOException("SSH_ERROR name=" + name + " tunnel to " + builder.tunnelHost + ":" + builder.tunnelPort + " not connected after timeout=" + builder.connectTimeout);
            }
            
            t1 = System.currentTimeMillis();
            LOG.info("SSH_CON chan=tunnel ms={} connected to {}:{} via {}@{}:{}", 
                    t1 - t0, builder.tunnelHost, builder.tunnelPort, builder.sshUser, builder.sshHost, builder.sshPort);

            return this;
        } catch(IOException ex) {
            // close() skips fields that are still null, so it releases whatever was opened before
            // the failure. The exception is logged and rethrown, and JSchException is wrapped so
            // callers only ever see IOException.
            close();
            LOG.error("SSH_ERROR io name={} msg={}", name, ex.getMessage(), ex);
            throw ex;
        } catch(JSchException ex) {
            close();
            LOG.error("SSH_ERROR jsch name={} msg={}", name, ex.getMessage(), ex);
            throw new IOException(ex);
        }
    }

    /**
     * Fetch Builder
     *
     * @return the Builder (non-null)
     */
    public static Builder builder() {
        return new Builder();
    }

    /** @see java.io.InputStream#close() */
    @Override
    public void close() {
        // Channels are closed before the session they belong to; the session goes last.
        safeClose(tunChan);
        safeClose(tunPipe);
        safeCloseShellLogger(shellLogger);
        safeClose(session);
    }

    /** @see java.io.InputStream#read() */
    @Override
    public int read() throws IOException {
        // tunnelIn is set whenever a caller holds this stream, because the constructor is private
        // and build() returns only after open() succeeded.
        return tunnelIn.read();
    }
    
    /** @see java.io.InputStream#read(byte[]) */
    @Override
    public int read(byte[] b) throws IOException {
        return tunnelIn.read(b);
    }
    
    /** @see java.io.InputStream#read(byte[], int, int) */
    @Override
    public int read(byte[] b, int ofs, int len) throws IOException {
        return tunnelIn.read(b,ofs,len);
    }


    /** 
     * @see java.io.InputStream#skip(long) 
     * @throws UnsupportedOperationException This method always throws
     * */
    @Override
    public long skip(long n) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Unsupported");
    }

    /** @see java.io.InputStream#available() */
    @Override
    public int available() {
        return tunnelIn.available();
    }

    /** 
     * @see java.io.InputStream#mark(int) 
     * @throws UnsupportedOperationException This method always throws
     * */
    @Override
    public void mark(int readlimit) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Unsupported");
    }

    /** 
     * @see java.io.InputStream#reset() 
     * @throws UnsupportedOperationException This method always throws
     * */
    @Override
    public void reset() throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Unsupported");
    }

    /** 
     * @see java.io.InputStream#markSupported() 
     * @throws UnsupportedOperationException Never thrown; this method always returns false
     * */
    @Override
    public boolean markSupported() throws UnsupportedOperationException {
        // Mark is not supported, so wrappers that call markSupported() get false.
        return false;
    }

    /**
     * Actually read SSH settings from the users ~/.ssh/known_hosts and ~/.ssh/config
     *
     * @param jsch to config
     * @return Updates jsch for easy chaining
     * @throws IOException for read errors
     * @throws JSchException for parsing errors
     */
    static JSch basicOpenSshConfig(JSch jsch) throws IOException, JSchException {
        // Basic default config remains in place
        File chk = dotSsh("known_hosts");
        // Without a readable known_hosts file JSch keeps its own default host key handling.
        if (chk != null && chk.canRead()) {
            jsch.setKnownHosts(chk.getAbsolutePath());
            LOG.trace("SSH_CON knownHosts={} in use", chk);
        }
        
        // If we have a config just read it in (eg "Host *\n\nUser someuser\n\n")
        chk = dotSsh("config");
        if (chk != null && chk.canRead()) {
            // A read or parse failure here aborts open().
            jsch.setConfigRepository(OpenSSHConfig.parseFile(chk.getAbsolutePath()));
            LOG.trace("SSH_CON sshConfig={} in use", chk);
        }
        return jsch;
    }

    /**
     * Configure ssh key
     *
     * @param jsch to configure
     * @param builder holding config
     * @return Updates jsch for easy chaining
     * @throws IOException for read errors
     * @throws JSchException for parsing errors
     */
    static JSch configureSshKey(JSch jsch, Builder builder) throws IOException, JSchException {
        if (builder.sshKeyFile != null)
        {
            // A value containing a slash or backslash is used as a path as given, relative to the
            // working directory unless absolute; a bare name is looked up under ~/.ssh. For
            // example "id_rsa" resolves to ~/.ssh/id_rsa, while "keys/id_rsa" resolves against the
            // working directory.
            File kf = (builder.sshKeyFile.contains("/") || builder.sshKeyFile.contains("\\") ? new File(builder.sshKeyFile) : dotSsh(builder.sshKeyFile));
            if (kf == null || !kf.canRead()) {
                throw new IOException("SSH_CON keyFile=" + builder.sshKeyFile + " not found either absolute or under ~/.ssh");
            }

            // sshKeyPass may be null for a key without a passphrase.
            jsch.addIdentity(kf.getAbsolutePath(), builder.sshKeyPass);
            LOG.debug("SSH_CON keyFile={} for publickey auth", kf);
        }
        return jsch;
    }

    /**
     * Get a file in the .ssh dir or null if it is not readable
     *
     * @param fileName of file in ~/.ssh
     * @return the file or null if not (readable)-exits
     */
    static File dotSsh(String fileName) {
        // When trimOrNull gives null for user.home, or ~/.ssh is not a directory, or the file is
        // unreadable, the result is null; every caller tests for it.
        String prop = IOUtil.trimOrNull(System.getProperty("user.home"));
        if (prop != null) {
            File dotSsh = new File(prop, ".ssh");
            if (dotSsh.isDirectory()) {
                File chk = new File(dotSsh, fileName);
                if (chk.canRead()) {
                    return chk;
                }
            }
        }
        return null;
    }
    
    /**
     * Close a channel and squash any errors
     *
     * @param chan to close
     */
    static void safeClose(Channel chan) {
        if (chan != null) {
            try {
                chan.disconnect();
            } catch(Exception ex) {
                LOG.info("Unexpected error closing channel {}: {}", chan, ex.getMessage(), ex);
            }
        }
    }
    
    /**
     * Safely close a pipe
     *
     * @param pipe to close
     */
    static void safeClose(Pipe pipe) {
        if (pipe != null) {
            try {
                pipe.close();
            } catch(Exception ex) {
                LOG.info("Unexpected error closing pipe {}: {}", pipe, ex.getMessage(), ex);
            }
        }
    }
    
    /**
     * Close session and squash any errors
     *
     * @param ses to close
     */
    static void safeClose(Session ses) {
        if (ses != null) {
            try {
                ses.disconnect();
            } catch(Exception ex) {
                LOG.info("Unexpected error closing session {}: {}", ses, ex.getMessage(), ex);
            }
        }
    }
    
    /**
     * Close shell logger and squash any errors
     *
     * @param sl to close
     */
    static void safeCloseShellLogger(ShellLogger sl) {
        if (sl != null) {
            try {
                sl.close();
                // Waits at most STOP_WAIT, 3 s, for the reader to finish; if it is still blocked
                // the daemon thread is left behind.
                sl.join(ShellLogger.STOP_WAIT);
            } catch(Exception ex) {
                LOG.info("Unexpected error closing shell logger {}: {}", sl, ex.getMessage(), ex);
            }
        }
    }
    
    /**
     * Allow for easy configuration of the more complicated SshFwdStream
     */
    public static final class Builder {

        /** The field readTimeout */
        private int readTimeout = 90_000;

        /** The field connectTimeout */
        private int connectTimeout = 20_000;

        /** The field shellTimeout */
        private int shellTimeout = 20_000;

        /** The field sshUser */
        private String sshUser;

        /** The field sshPassword */
        private String sshPassword;

        /** The field sshHost */
        private String sshHost;

        /** The field sshPort */
        private int sshPort = DEF_SSH_PORT;

        /** The field sshKeyFile */
        private String sshKeyFile;

        /** The field sshKeyPass */
        private String sshKeyPass;

        /** The field tunnelHost */
        private String tunnelHost;

        /** The field tunnelPort */
        private int tunnelPort;

        /** The field shellRead */
        private boolean shellRead = false;

        /** The field shellLogLevel */
        private int shellLogLevel = ShellLogger.LEVEL_DEBUG;

        /** The field shellMatch */
        private String shellMatch;

        /** The field bufferSize */
        private int bufferSize = DEF_BUFFER_SIZE;

        /** The field sshConfig */
        private final Map<String,String> sshConfig = new LinkedHashMap<>();

        /**
         * Creates a new Builder object.
         */
        private Builder() {
            super();
        }

        /**
         * Fetch readTimeout
         *
         * @return the readTimeout
         */
        public int readTimeout() {
            return readTimeout;
        }

        /**
         * Update readTimeout
         *
         * @param readTimeout the readTimeout to set
         * @return updates for easy chaining
         */
        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        /**
         * Fetch connectTimeout
         *
         * @return the connectTimeout
         */
        public int connectTimeout() {
            return connectTimeout;
        }

        /**
         * Update connectTimeout
         *
         * @param connectTimeout the connectTimeout to set
         * @return updates for easy chaining
         */
        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /**
         * Fetch shellTimeout
         *
         * @return the shellTimeout
         */
        public int shellTimeout() {
            return shellTimeout;
        }

        /**
         * Update shellTimeout
         *
         * @param shellTimeout the shellTimeout to set
         * @return updates for easy chaining
         */
        public Builder shellTimeout(int shellTimeout) {
            this.shellTimeout = shellTimeout;
            return this;
        }

        /**
         * Fetch sshUser
         *
         * @return the sshUser
         */
        public String sshUser() {
            return sshUser;
        }

        /**
         * Update sshUser
         *
         * @param sshUser the sshUser to set
         * @return updates for easy chaining
         */
        public Builder sshUser(String sshUser) {
            this.sshUser = sshUser;
            return this;
        }

        /**
         * Fetch sshPassword
         *
         * @return the sshPassword
         */
        public String sshPassword() {
            return sshPassword;
        }

        /**
         * Update sshPassword
         *
         * @param sshPassword the sshPassword to set
         * @return updates for easy chaining
         */
        public Builder sshPassword(String sshPassword) {
            this.sshPassword = sshPassword;
            return this;
        }

        /**
         * Fetch sshHost
         *
         * @return the sshHost
         */
        public String sshHost() {
            return sshHost;
        }

        /**
         * Update sshHost
         *
         * @param sshHost the sshHost to set
         * @return updates for easy chaining
         */
        public Builder sshHost(String sshHost) {
            this.sshHost = sshHost;
            return this;
        }

        /**
         * Fetch sshPort
         *
         * @return the sshPort
         */
        public int sshPort() {
            return sshPort;
        }

        /**
         * Update sshPort
         *
         * @param sshPort the sshPort to set
         * @return updates for easy chaining
         */
        public Builder sshPort(int sshPort) {
            this.sshPort = sshPort;
            return this;
        }

        /**
         * Fetch sshKeyFile
         *
         * @return the sshKeyFile
         */
        public String sshKeyFile() {
            return sshKeyFile;
        }

        /**
         * Update sshKeyFile
         *
         * @param sshKeyFile the sshKeyFile to set
         * @return updates for easy chaining
         */
        public Builder sshKeyFile(String sshKeyFile) {
            this.sshKeyFile = sshKeyFile;
            return this;
        }

        /**
         * Fetch sshKeyPass
         *
         * @return the sshKeyPass
         */
        public String sshKeyPass() {
            return sshKeyPass;
        }

        /**
         * Update sshKeyPass
         *
         * @param sshKeyPass the sshKeyPass to set
         * @return updates for easy chaining
         */
        public Builder sshKeyPass(String sshKeyPass) {
            this.sshKeyPass = sshKeyPass;
            return this;
        }

        /**
         * Fetch tunnelHost
         * 
         * <p>This is <b>NOT</b> specifically an IP address, it could be an IP but it might also be a host name, 
         * in a private subnet and/or only accessed via sshHost eg 203.0.113.25 or tcp.remote.example or 
         * "some-internal-facility-name" etc. It is ONLY OPTIONALLY public</p>
         *
         * @return the tunnelHost
         */
        public String tunnelHost() {
            return tunnelHost;
        }

        /**
         * Update tunnelHost
         * 
         * <p>This is <b>NOT</b> specifically an IP address, it could be an IP but it might also be a host name, 
         * in a private subnet and/or only accessed via sshHost eg 203.0.113.25 or tcp.remote.example or 
         * "some-internal-facility-name" etc. It is ONLY OPTIONALLY public</p>
         *
         * @param tunnelHost the tunnelHost to set
         * @return updates for easy chaining
         */
        public Builder tunnelHost(String tunnelHost) {
            this.tunnelHost = tunnelHost;
            return this;
        }

        /**
         * Fetch tunnelPort
         *
         * @return the tunnelPort
         */
        public int tunnelPort() {
            return tunnelPort;
        }

        /**
         * Update tunnelPort
         *
         * @param tunnelPort the tunnelPort to set
         * @return updates for easy chaining
         */
        public Builder tunnelPort(int tunnelPort) {
            this.tunnelPort = tunnelPort;
            return this;
        }

        /**
         * Fetch shellRead
         *
         * @return the shellRead
         */
        public boolean shellRead() {
            return shellRead;
        }

        /**
         * Update shellRead
         *
         * @param shellRead the shellRead to set
         * @return updates for easy chaining
         */
        public Builder shellRead(boolean shellRead) {
            this.shellRead = shellRead;
            return this;
        }
        
        /**
         * Update shellRead from string
         *
         * @param str to process, null means ignore
         * @return updates for easy chaining
         * @throws IOException if str can't be parsed into a boolean
         */
        public Builder shellRead(String str) throws IOException {
            if (str != null) {
                // Comparison ignores case, so "YES" and "No" are accepted; null leaves shellRead
                // unchanged and anything else throws.
                if ("true".equalsIgnoreCase(str) || "t".equalsIgnoreCase(str) || "yes".equalsIgnoreCase(str) || "y".equalsIgnoreCase(str) || "1".equalsIgnoreCase(str)) {
                    this.shellRead = true;
                } else if ("false".equalsIgnoreCase(str) || "f".equalsIgnoreCase(str) || "no".equalsIgnoreCase(str) || "n".equalsIgnoreCase(str) || "0".equalsIgnoreCase(str)) {
                    this.shellRead = false;
                } else {
                    throw new IOException("Invalid shellRead=" + str + " value must be one of: true/t/yes/y/1 or false/f/no/n/0");
                }
            }
            return this;
        }

        /**
         * Fetch shellLogLevel
         *
         * @return the shellLogLevel
         */
        public int shellLogLevel() {
            return shellLogLevel;
        }

        /**
         * Update shellLogLevel
         *
         * @param shellLogLevel the shellLogLevel to set
         * @return updates for easy chaining
         */
        public Builder shellLogLevel(int shellLogLevel) {
            this.shellLogLevel = shellLogLevel;
            return this;
        }

        /**
         * Update shellLogLevel from string
         *
         * @param strLogLevel to set
         * @return updates for easy chaining
         */
        public Builder shellLogLevel(String strLogLevel) {
            if (strLogLevel != null) {
                if ("debug".equalsIgnoreCase(strLogLevel)) {
                    this.shellLogLevel = ShellLogger.LEVEL_DEBUG;
                } else if ("info".equalsIgnoreCase(strLogLevel)) {
                    this.shellLogLevel = ShellLogger.LEVEL_INFO;
                } else if ("warn".equalsIgnoreCase(strLogLevel)) {
                    this.shellLogLevel = ShellLogger.LEVEL_WARN;
                } else if ("error".equalsIgnoreCase(strLogLevel)) {
                    this.shellLogLevel = ShellLogger.LEVEL_ERROR;
                } else {
                    // Any text other than debug, info, warn or error, compared without case,
                    // selects LEVEL_OFF, so a misspelt level drops output to trace instead of
                    // throwing. Null leaves the level unchanged.
                    this.shellLogLevel = ShellLogger.LEVEL_OFF;
                }
            }
            return this;
        }

        /**
         * Fetch shellMatch
         *
         * @return the shellMatch
         */
        public String shellMatch() {
            return shellMatch;
        }

        /**
         * Update shellMatch
         *
         * @param shellMatch the shellMatch to set
         * @return updates for easy chaining
         */
        public Builder shellMatch(String shellMatch) {
            this.shellMatch = shellMatch;
            return this;
        }

        /**
         * Fetch bufferSize
         *
         * @return the bufferSize
         */
        public int bufferSize() {
            return bufferSize;
        }

        /**
         * Update bufferSize
         *
         * @param bufferSize the bufferSize to set
         * @return updates for easy chaining
         */
        public Builder bufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        /**
         * Fetch sshConfig
         *
         * @return the sshConfig map (non-null)
         */
        public Map<String, String> sshConfig() {
            // The live map is returned, so changes made through it affect the next build().
            return sshConfig;
        }

        /**
         * Update sshConfig
         *
         * @param key key which to add
         * @param value to add
         * @return updates for easy chaining
         */
        public Builder sshConfig(String key, String value) {
            // A null key or value is ignored without error; an existing key gets its value
            // replaced.
            if (key != null && value != null) {
                sshConfig.put(key, value);
            }
            return this;
        }

        /**
         * Update sshConfig
         *
         * @param addConfig to add
         * @return updates for easy chaining
         */
        public Builder sshConfig(Map<String, String> addConfig) {
            if (addConfig != null) {
                sshConfig.putAll(addConfig);
            }
            return this;
        }

        /**
         * Instantiate the SshFwdStream based on the current config
         *
         * @return the SshFwdStream (non-null)
         * @throws IOException if it can't be started
         */
        public SshFwdStream build() throws IOException {
            // Every build() makes a new stream with its own JSch and session. The builder can be
            // reused, and later changes to it do not touch streams already built, since it is read
            // only while opening.
            SshFwdStream ssh = new SshFwdStream(this);
            return ssh.open();
        }
    } // class Builder
    
    /**
     * A simple task which reads a ChannelShell and logs all its output
     */
    static final class ShellLogger extends Thread implements Closeable {

        /** The field STOP_WAIT */
        private static long STOP_WAIT = 3_000L;

        /** LEVEL for debug */
        static final int LEVEL_DEBUG = 0;

        /** LEVEL for info */
        static final int LEVEL_INFO = 1;

        /** LEVEL for warn */
        static final int LEVEL_WARN = 2;

        /** LEVEL for error */
        static final int LEVEL_ERROR = 3;
        
        /** LEVEL for off, ie only output at trace */
        static final int LEVEL_OFF = -1;

        /** The field chan - Channel */
        private final ChannelShell chan;
        
        /** The field keepRunning - AtomicBoolean, when false then graceful stop */
        private final AtomicBoolean keepRunning;
        
        /** The field pout - PipedOutputStream */
        private final PipedOutputStream pout;
        
        /** The field pin - PipedInputStream */
        private final PipedInputStream pin;
        
        /** The field in - BufferedReader */
        private final BufferedReader in;
        
        /** The field level - LEVEL_DEBUG for debug, LEVEL_INFO for info, LEVEL_WARN for warn, LEVEL_ERROR for error, anything else for trace - int */
        private final int level;

        /** The field countDown */
        private final CountDownLatch countDown;
        
        /** The field waitForPat - if exists then start waits for the first line matching it */
        private final Pattern waitForPat;
        
        /** The field found - true if waitPat matched */
        private final AtomicBoolean found;
        
        /**
         * Instantiate ShellLogger
         *
         * @param name of this sl
         * @param shellChan shell channel, connected after this is created
         * @param level for output. Must be a number one of LEVEL_*
         * @param waitForRe line pattern to wait for on start, may be null to indicate not required
         */
        ShellLogger(String name, ChannelShell shellChan, int level, String waitForRe) throws IOException {
            super(name);
            // A daemon thread, so a reader left blocked on the shell does not keep the JVM alive.
            super.setDaemon(true);
            
            this.chan = shellChan;
            // Shell input is a single carriage return
            byte[] crBuf = new byte[] { '\r' };
            // The shell's whole input is one carriage return followed by end of stream; nothing
            // else is ever written to the remote shell.
            chan.setInputStream(new ByteArrayInputStream(crBuf));
            this.pout = new PipedOutputStream();
            this.pin = new PipedInputStream();
            // The pipe is joined before it is handed to the channel, so shell output written by
            // JSch's thread lands in pin and is read by this thread through in.
            pin.connect(pout);
            chan.setOutputStream(pout);
            // Shell output is decoded as US-ASCII; bytes outside that range are replaced rather
            // than failing the read.
            this.in = new BufferedReader(new InputStreamReader(pin, Charset.forName("US-ASCII")));
            this.keepRunning = new AtomicBoolean(false);
            this.level = level;
            if (waitForRe == null) {
                waitForPat = null;
                // Without a pattern a single count, given as soon as run() begins, releases
                // start(timeout). found is already true, so open() never reports a missing match.
                countDown = new CountDownLatch(1);
                found = new AtomicBoolean(true);
            } else {
                waitForPat = Pattern.compile(waitForRe);
                // With a pattern the latch needs two counts: one when run() begins and one from
                // the first matching line, or from the loop ending without a match. start(timeout)
                // therefore returns once the pattern is seen, once the shell ends, or when the
                // timeout runs out, whichever comes first.
                countDown = new CountDownLatch(2);
                found = new AtomicBoolean(false);
            }
        }

        /** @see java.lang.Thread#start() */
        @Override
        public void start() throws IllegalStateException {
            // Plain start() is refused so that keepRunning is always set and the caller always
            // waits on the latch.
            throw new IllegalStateException("must call start(timeout)");
        }
        
        /**
         * Start and wait for remote pattern match
         * 
         * @param timeoutMillis to wait on pattern match
         * @throws IOException on interrupt
         */
        public void start(long timeoutMillis) throws IOException {
            // Must be set before the thread starts, otherwise run() sees false in its loop test
            // and exits at once.
            keepRunning.set(true);
            super.start();
            LOG.debug("SSH_SHELL_START starting...");
            
            try
            {
                // A timeout is not an error here; open() decides afterwards by checking
                // isConnected() and isFound().
                if (!countDown.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                    LOG.debug("Count down timed out");
                }
            } catch(InterruptedException ex) {
                LOG.info("InterruptedException: {}", ex.getMessage(), ex);
                // An interrupted wait stops the reader and reaches open() as an IOException, which
                // closes the whole stream.
                close();
                throw new IOException("SSH_SHELL_ERROR name=" + getName() + " failure=timeout waitForPat=" + (waitForPat == null ? "null" : waitForPat.pattern()));
            }
        }

        /** @see java.io.Closeable#close() */
        @Override
        public void close() {
            LOG.info("SSH_SHELL_CLOSE");
            // Only clears the flag; run() stops when it next tests its loop condition, which can
            // be after the current readLine returns. safeCloseShellLogger bounds the wait with
            // join(STOP_WAIT).
            keepRunning.set(false);
        }
        
        /** @see java.lang.Thread#run() */
        @Override
        public void run() {
            String reason = null;
            try
            {
                countDown.countDown();
                LOG.info("SSH_SHELL_START thread started");
                // The loop ends on close(), on the channel disconnecting, closing or reaching EOF,
                // or on interrupt.
                while (keepRunning.get() && chan.isConnected() && !chan.isClosed() && !chan.isEOF() && !isInterrupted())
                {
                    // A null result is neither matched nor logged.
                    String ln = IOUtil.trimOrNull(in.readLine());
                    if (ln != null) {
                        // The match is tested before the line is logged, so the match message
                        // comes before the line itself.
                        checkWaitPat(ln);
                        logLine(ln);
                    }
                }
                // The first true condition names the reason, so close() wins over a channel state
                // that changed at the same time.
                reason = computeReason();
                // Releases start(timeout) at once when the shell ends before any match, so open()
                // fails with "not found" instead of waiting out the whole shellTimeout. If a match
                // already counted down, the latch is at zero and this extra count does nothing. An
                // exception exit skips this line, so start(timeout) then waits the full timeout.
                countDown.countDown();
            } catch(InterruptedIOException ex) {
                // PipedInputStream raises this when the thread is interrupted while waiting for
                // shell output.
                LOG.info("InterruptedIOException: {}", ex.getMessage(), ex);
                reason = "interrupted";
            } catch(Exception ex) {
                LOG.info("Exception: {}", ex.getMessage(), ex);
                reason = ex.toString();
            } finally {
                LOG.info("SSH_SHELL_CLOSE reason={}", reason);
                // The shell channel is disconnected on every exit from run(), normal or not.
                safeClose(chan);
            }
        } // run
        
        /**
         * Detect closure/interrupt reason 
         *
         * @return a suitable reason
         */
        private String computeReason() {
            if (!keepRunning.get()) {
                return "close_called";
            }
            if (!chan.isConnected()) {
                return "chan_discon";
            }
            if (chan.isClosed()) {
                return "chan_closed";
            }
            if (chan.isEOF()) {
                return "chan_eof";
            }
            if (isInterrupted()) {
                return "interrupted";
            }
            return "unknown";
        }

        /**
         * True if waitForMatcher matched
         *
         * @return the found
         */
        public boolean isFound() {
            return found.get();
        }

        /**
         * Until a match has been found, check the line against waitForPat; on a match log at info and countDown
         *
         * @param ln to check
         */
        private void checkWaitPat(String ln) {
            // Once found, later lines are not matched again, so a match counts the latch down at
            // most once.
            if (found.get()) return;
            
            if (waitForPat != null)
            {
                Matcher mat = waitForPat.matcher(ln);
                if (mat.find()) {
                    LOG.info("SSH_SHELL_START match={} found=true ln={}", waitForPat.pattern(), ln);
                    found.set(true);
                    countDown.countDown();
                }
            } // if waitForPat
        }

        /**
         * Log line in level
         *
         * @param ln to log
         */
        private void logLine(String ln) {
            // LEVEL_OFF and any value not listed fall to the default branch and are logged only at
            // trace.
            switch (level) {
                case LEVEL_DEBUG:
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("SSH_LN={}", ln);
                    }
                break;
                case LEVEL_INFO:
                    if (LOG.isInfoEnabled()) {
                        LOG.info("SSH_LN={}", ln);
                    }
                break;
                case LEVEL_WARN:
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("SSH_LN={}", ln);
                    }
                break;
                case LEVEL_ERROR:
                    if (LOG.isErrorEnabled()) {
                        LOG.error("SSH_LN={}", ln);
                    }
                break;
                default:
                    if (LOG.isTraceEnabled()) { LOG.trace("SSH_LN={}", ln); }
            }
        }

    } // class ShellLogger

} // class SshFwdStream
