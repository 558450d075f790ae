/*
 * Frames string messages over one TCP socket as a four-byte big-endian length followed by the
 * body, one byte per character. The streams come from the socket constructor or from connect, and
 * one of these must run before send, receive or close. Writes lock the output stream and reads
 * lock the input stream, so one sender and one receiver can work at the same time.
 */
package com.mb.indigo2.imagent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CmcsComunicator {

	private final Log log = LogFactory.getLog(CmcsComunicator.class);
	private Socket sock;
	private DataInputStream dis;
	private DataOutputStream dos;

	public CmcsComunicator() {
	}

	public CmcsComunicator(Socket sock) throws IOException {
		this.sock = sock;
		dis = new DataInputStream(sock.getInputStream());
		dos = new DataOutputStream(sock.getOutputStream());
	}

	/**
	 * Applies timeout in milliseconds as the read timeout. Any failure, including an unknown host,
	 * is rethrown as an IOException that names ip:port, so the method either returns true or
	 * throws.
	 */
	public boolean connect(String ip, int port, int timeout) throws IOException {
		try {
			sock = new Socket(ip, port);
			sock.setSoTimeout(timeout);
			dis = new DataInputStream(sock.getInputStream());
			dos = new DataOutputStream(sock.getOutputStream());
		} catch (Exception e) {
			throw new IOException(" cmcs communication error !!!" + ip + ":"
					+ port);
		}
		return true;
	}

	/**
	 * Each step has its own try, so a failure on one stream still lets the socket shutdown and
	 * close run.
	 */
	public synchronized void close() {
		try {
			dis.close();
		} catch (Exception e) {
		}
		try {
			dos.close();
		} catch (Exception e) {
		}
		try {
			sock.shutdownOutput();
		} catch (IOException e) {
		}
		try {
			sock.shutdownInput();
		} catch (IOException e) {
		}
		try {
			sock.close();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		} catch (final Error err) {
			log.error(err.getMessage(), err);
		} finally {
			this.dis = null;
			this.dis = null;
			this.sock = null;
		}
	}

	/**
	 * method name  : send
	 * method desc  : 메시지  전송
	 */

	public boolean send(String msg) throws IOException {

		// The header counts the bytes of msg.getBytes() in the platform default charset. The loop
		// then writes that many single bytes, each the low eight bits of one character read.
		int size = msg.getBytes().length;//length
		StringReader sr = new StringReader(encoding(msg));
		int nWrote = 0;
		int read = 0;
		try {
			synchronized (dos) {
				dos.writeInt(size);
				dos.flush();
				while (nWrote < size) {
					read = sr.read();
					dos.write(read);
					nWrote++;
				}
				dos.flush();
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new IOException("Can't send socket");
		} catch (final Error err) {
			throw new IOException("Can't send socket");
		} finally {
			try {
				try {
					sr.close();
					sr = null;
				} catch (Exception e) {
					sr = null;
				}
			} catch (final Throwable e) {
				sr = null;
				throw e;
			}
		}
		if (nWrote == size)
			return true;
		else
			return false;
	}

	private String encoding(String msg) {
		return msg;
	}

	/**
	 * method name  : receive
	 * method desc  : message recieve
	 */
	public String receive() throws IOException {
		StringWriter sw = new StringWriter();
		int nWrote = 0;
		int read = 0;
		int size = 0;
		String re;
		try {
			synchronized (dis) {
				// Blocks until the four-byte length arrives or the read timeout expires; either
				// failure leaves as an IOException.
				size = dis.readInt();

				while (nWrote < size)// length getting
				{
					read = dis.read();
					// If the stream ends early the loop stops, and the count check below returns
					// null instead of a partial message: a header of 5 followed by only 3 bytes
					// yields null.
					if (read == -1)
						break;

					sw.write(read);
					nWrote++;
				}
			}
			re = sw.toString();
		} catch (Exception e) {
			throw new IOException("Can't receive socket");
		} catch (final Error err) {
			throw new IOException("Can't receive socket");
		} finally {
			try {
				try {
					sw.close();
					sw = null;
				} catch (Exception e) {
					sw = null;
				}
			} catch (final Throwable e) {
				sw = null;
				throw e;
			}
		}
		if (nWrote == size) {
			return decoding(re);
		} else
			return null;
	}

	private String decoding(String re) {
		
		return re;
	}

	public void setEncoding(String baseCharacterSet, String encodingCharacterSet) {
		
	}
}
