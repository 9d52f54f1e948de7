package com.solvolio.digitallibrary;

import android.util.Log;

import com.solvolio.utility.FileUtility;
import com.solvolio.utility.StreamUtility;
import com.solvolio.utility.TryResult;
import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.net.HttpUtility;
import com.solvolio.utility.net.WebServiceConnection;
import com.solvolio.utility.net.WebServiceException;
import com.solvolio.utility.net.WebServiceRequest;
import com.solvolio.utility.net.WebServiceResponse;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Reads a remote resource in fixed-size blocks and caches each block as its own file in the
 * resource directory. data.txt in the same directory holds the total resource size.
 */
@UsedByNative
class LogosResourceBlockReader implements Closeable {
	/** Time limit in milliseconds to wait while trying to aquire a lock on a block write */
	private static final long LOCK_TIME_OUT = 30000;
	private final String m_resourceUrl;
	private final File m_resourceDirectory;
	private final int m_blockSize;
	private final File m_dataFile;
	private final long m_resourceSize;
	private static int BLOCK_SIZE = 8192;
	private static final String TAG = LogosResourceBlockReader.class.getName();
    private static final Map<String, Lock> s_blockSyncMap = Collections
                                                                  .synchronizedMap(new HashMap<String, Lock>());
	/** Number of callers currently holding a lock from s_blockSyncMap per path, guarded by s_blockSyncMap */
	private static final Map<String, Integer> s_blockUseCounts = new HashMap<String, Integer>();
	/**
	 * A remote resource block reader. Can get resources from remote server that support http range
	 * headers. Can also return locally saved resources. Local resources must have been saved by an
	 * initial successful remote request
	 * @param resourceUrl remote resource full url
	 * @param localFilePath a folder where local resources are saved
	 * @param blockSize Block size in bytes
	 * @throws IOException if creation fails
	 */
	public LogosResourceBlockReader(String resourceUrl, String localFilePath, int blockSize) throws IOException {
		m_resourceUrl = resourceUrl;
		m_resourceDirectory = new File(localFilePath);
		m_blockSize = blockSize;
		// Whether data.txt exists decides the path. If it exists, the size comes from disk. If
		// not, a HEAD request fetches the size and it is then written, so later instances skip the
		// network.
		m_dataFile = new File(m_resourceDirectory,"data.txt");
		if (m_dataFile.exists()){
			m_resourceSize = initLocal();
		}else{
			m_resourceSize = initRemote(resourceUrl);
			writeResourceSize();
		}
	}

	/** Downloads the requested Block from remote resource and saves it to local resource file
	 * @param blockNumber block number to save
	 * @return number of bytes saved to disc
	 * @throws IOException if a write error occurs */
	public int downloadBlock(int blockNumber) throws IOException {
		// Byte offset of the block. For example, with a block size of 8192, block 3 starts at
		// 24576. This is int arithmetic.
		int byteOffset = m_blockSize * blockNumber;
		int count = m_blockSize;
		// if last part in file is smaller than a standard block
		count =(int) Math.min(m_resourceSize - byteOffset, count);
		final String blockFileName = "block" + Integer.toString(blockNumber);
		final File tempFile = new File (m_resourceDirectory , "_" + blockFileName);
		String tempFilePath = tempFile.getAbsolutePath();
		final File blockFile =  new File (m_resourceDirectory , blockFileName);
		// The lock is keyed by the temp file path in a static map. Every reader instance
		// downloading the same block therefore waits on the same lock.
		final Lock lock = acquireBlockLock(tempFilePath);
		boolean success = tryLock(lock,LOCK_TIME_OUT);
		if (!success)
		{
			releaseBlockLock(tempFilePath, lock,false);
			return 0;
		}
		// A block file whose length matches the expected count is reused without any network
		// request.
		if (blockFile.exists() && blockFile.length() == count){
			releaseBlockLock(tempFilePath, lock,true);
			return count;
		}
		Log.d(TAG,"downloadBlock initiating download of block " + tempFilePath);
		int size = 0;
		WebServiceConnection conn = null;
		try{
			conn = WebServiceConnection.open(m_resourceUrl).setTimeout(15000);

			// HTTP range ends are inclusive, hence the -1.
			conn.addRangeHeader(byteOffset, byteOffset + count -1);
			WebServiceRequest request = new WebServiceRequest(conn);
			request.addAuthHeader(false);
			WebServiceResponse response = request.getResponse();
			if (response != null) {
				// The download goes to a "_"-prefixed temp file. It is moved to the block name
				// only when its length matches the expected count, so a partial download never
				// appears under the final name.
				BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(tempFile), BLOCK_SIZE);
				boolean downloadDone = StreamUtility.copyAndClose(response.getContent().getStream(), writer);
				if (downloadDone) {
					size = (int)tempFile.length();
					if (size == count) {
						FileUtility.move(tempFile, blockFile);
						Log.d(TAG,"writeBlockToDisk wrote " + size + " bytes to " + blockFile);
					}
				}
			}
		} catch (RuntimeException e){
			Log.e(TAG,"Caught exception while downloading block",e);
			throw e;
		} catch (WebServiceException e){
			Log.e(TAG,"Caught exception while downloading block",e);
			throw new IOException(e);
		} finally {
			if (conn != null){
				conn.close();
			}
			// The temp file is removed on every path, including exceptions and length mismatches.
			if (tempFile.exists()){
				tempFile.delete();
			}
			releaseBlockLock(tempFilePath,lock,true);
		}
		// This is the number of bytes actually received. It can differ from the expected count, in
		// which case no block file was written. It is 0 when there was no response.
		return size;
	}

    /**
     * Unlocking and map removal happen together under the map's monitor, so acquireBlockLock
     * cannot run in between. Pass false for atomicUnlock when the lock was not obtained.
     */
    private void releaseBlockLock(String tempFilePath,Lock aquiredLock, boolean atomicUnlock){
		if (aquiredLock == null) throw new IllegalStateException("Must have previously acquired lock");
		synchronized (s_blockSyncMap) {
			if (atomicUnlock) {
				aquiredLock.unlock();
			}
			int uses = s_blockUseCounts.get(tempFilePath) - 1;
			if (uses > 0) {
				s_blockUseCounts.put(tempFilePath, uses);
			} else {
				s_blockUseCounts.remove(tempFilePath);
				s_blockSyncMap.remove(tempFilePath);
			}
		}
	}

    /**
     * An interrupt while waiting is treated the same as a timeout.
     */
    private boolean tryLock(Lock lock,long timeout){
		try {
			return lock.tryLock(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Log.e(TAG, "Interrupted while trying to aquire lock", e);
			return false;
		}
	}

	private Lock acquireBlockLock(String tempFilePath){
		synchronized (s_blockSyncMap){
			Lock lock = s_blockSyncMap.get(tempFilePath);
			if (lock == null){
				lock = new ReentrantLock();
				s_blockSyncMap.put(tempFilePath,lock);
			}
			Integer uses = s_blockUseCounts.get(tempFilePath);
			s_blockUseCounts.put(tempFilePath, uses == null ? 1 : uses + 1);
			return lock;
		}
	}

	@Override
	public void close() throws IOException {
	}

	private long initLocal() throws IOException{
		return readResourceSize();
	}

	/**
	 * Fetches the resource size with a HEAD request. A non-positive content length, or any
	 * WebServiceException, ends in an IOException.
	 */
	private long initRemote(String url) throws IOException{
		WebServiceConnection conn = null;
		try{
			conn = WebServiceConnection.open(url);

			WebServiceRequest request = new WebServiceRequest(conn);
			request.setRequestMethod(WebServiceConnection.RequestMethodHead);
			request.addAuthHeader(false);
			request.getResponse();
			long size = HttpUtility.getConnectionContentLength(conn);
			if (size > 0){
				return size;
			}else{
				throw new IOException("Failed to retrieve resource size from server.");
			}

		} catch (WebServiceException e){
			Log.w(TAG, e);
		} finally {
			if (conn != null){
				conn.close();
			}
		}
		throw new IOException("Failed to retrieve resource size from server.");

	}

	private long readResourceSize() throws IOException{
		TryResult<byte[]> result = FileUtility.readFile(m_dataFile);
		if (result.success){
			// data.txt stores the size as decimal text.
			return Long.parseLong(new String(result.result));
		}
		throw new IOException("Could not read local resource cache info file.");
	}

	private void writeResourceSize(){
		byte[] data = Long.toString(m_resourceSize).getBytes();
		FileUtility.writeFile(m_dataFile, data);
	}
}
