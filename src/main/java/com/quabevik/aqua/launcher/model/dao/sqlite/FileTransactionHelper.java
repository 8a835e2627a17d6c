package com.quabevik.aqua.launcher.model.dao.sqlite;

import ads.banner.MiscUtils;

import com.quabevik.aqua.launcher.app.DiagnosticsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Stages file inserts and deletes for each thread so they can be committed or rolled back as a
 * group. Outside a transaction, operations act directly on the storage directory.
 */
public class FileTransactionHelper {

	public enum Op {
		Insert, Delete
	}
	
	/**
	 * One staged step for a key name. tempFile holds new content for Insert, or the moved-aside
	 * original for Delete.
	 */
	public class FileOperation {
		public Op op;
		public String keyName;
		public File tempFile;
	}
	
	/**
	 * Staged operations per key in arrival order. The last entry gives the key's current state.
	 */
	public class TransactionInfo {
		private Map<String, List<FileOperation>> fileOpMaps = new HashMap<String, List<FileOperation>>();
	}
	
	/**
	 * Each thread has its own transaction, so begin, commit and rollback must run on the same
	 * thread.
	 */
	private ThreadLocal<TransactionInfo> transactionInfo = new ThreadLocal<FileTransactionHelper.TransactionInfo>();
	
	private String storagePath;
	
	/**
	 * Creates the storage directory and any parents when it is missing.
	 */
	public FileTransactionHelper(String path) {
		storagePath = path;
		
		File objectFileStoragePath = new File(path);
		if (!objectFileStoragePath.exists() || !objectFileStoragePath.isDirectory()) {
			objectFileStoragePath.mkdirs();
		} 
	}
	
	/**
	 * 지정한 위치에 아직 존재하지 않는 임시 파일을 만든다.
	 * 파일 이름 형식: {원본 파일이름}_{0에서 MAX_INT 까지내에 한개}_{postfix}
	 */
	private File getAvailbaleTempFileName(String path,
			String originalFileName, String postfix) {
		File tempFile;
		do {
			String tempFileName = "";
			if (originalFileName != null) {
				tempFileName = DiagnosticsHelper.concatStrings(tempFileName, originalFileName, "_");
			}
			// Math.random() is below 1, so the number is in 0..Integer.MAX_VALUE-1. The loop
			// retries only when the name already exists.
			tempFileName = MiscUtils.concatInt(tempFileName, (int) (Math.random() * Integer.MAX_VALUE));
			if (postfix != null) {
				tempFileName = DiagnosticsHelper.concatStrings(tempFileName, "_", postfix);
			}
			tempFile = new File(path, tempFileName);
		} while (tempFile.exists());
		return tempFile;
	}

	private TransactionInfo getThreadTransactionInfo() {
		return transactionInfo.get();
	}

	private void removeThreadTransactionInfo() {
		transactionInfo.remove();
	}

	private void setThreadTransactionInfo(TransactionInfo transactionInfo) {
		this.transactionInfo.set(transactionInfo);
	}

	/**
	 * 새로운 파일을 레퍼런스로서 트랜잭션에 추가한다.
	 * 
	 * @param fileName 새롭게 만들어진 레퍼런스의 이름
	 * @return 트랜잭션 중이면 임시 파일, 아니면 원본 위치의 파일.
	 */
	public File addNewFile(String fileName) {
		// 트랜잭션을 사용하고 있지 않으면 바로 회면으로 전달!!!
		if (!isInTransaction()) {
			return new File(storagePath, fileName);
		}

		TransactionInfo transInfo = getThreadTransactionInfo();
		
		FileOperation newFileOp = new FileOperation();
		newFileOp.op = Op.Insert;
		newFileOp.keyName = fileName;
		// Only a free path is chosen and no file is created; the caller writes the content there.
		newFileOp.tempFile = getAvailbaleTempFileName(storagePath, fileName, "added");
		
		// Two inserts in a row for one key are rejected with a RuntimeException. An insert after a
		// delete is accepted.
		List<FileOperation> opList = transInfo.fileOpMaps.get(fileName);
		if (opList == null || opList.isEmpty() || opList.get(opList.size() - 1).op != newFileOp.op) {		// 마지막 트랜잭션의 op가 insert가 아닌 경우에만 가능하다.
			if (opList == null) {
				opList = new ArrayList<FileTransactionHelper.FileOperation>();
				transInfo.fileOpMaps.put(fileName, opList);
			}
			opList.add(newFileOp);
			return newFileOp.tempFile;
		}
		
		throw new RuntimeException();
	}

	/**
	 * 트랜잭션을 시작한다.
	 */
	public void begin() {
		// Nested begin is rejected. commit or rollback must clear this thread's state before the
		// next begin.
		TransactionInfo transactionInfo = getThreadTransactionInfo();
		if (transactionInfo != null) {
			throw new IllegalStateException("Begin called twice!!");
		}

		// 실제 동작은 하지 않는다!! 한개의 파일 단위로 동작을 하기때문에.
		transactionInfo = new TransactionInfo();
		transactionInfo.fileOpMaps.clear();
		setThreadTransactionInfo(transactionInfo);
	}

	/**
	 * 트랜잭션의 내용을 원본파일에 반영한다.
	 */
	public void commit() {
		TransactionInfo transactionInfo = getThreadTransactionInfo();
		if (transactionInfo == null) {
			throw new IllegalStateException("Use commit in transaction.");
		}
		// Each key's operations are applied in list order. Delete discards the moved-aside
		// original; Insert renames the temp file to the key name.
		for (String fileName : transactionInfo.fileOpMaps.keySet()) {
			List<FileOperation> opList = transactionInfo.fileOpMaps
					.get(fileName);
			for (FileOperation op : opList) {
				if (op.op == Op.Delete) {
					// tempfile 삭제.
					op.tempFile.delete();
				} else if (op.op == Op.Insert) {
					// tempfile rename to 원본파일.
					File oldFile = new File(storagePath, op.keyName);
					op.tempFile.renameTo(oldFile);
				}
			}
		}
		// The thread's state is cleared only after every operation has run. An exception above
		// leaves the transaction open.
		removeThreadTransactionInfo();
	}

	/**
	 * 지정한 파일을 트랙잭션에 삭제될것을 알린다.
	 * 
	 * @param keyName 삭제할 원본 파일.
	 */
	public void deleteFile(String keyName) {
		// 트랜잭션을 사용하고 있지 않으면, 바로 지우기!!!
		if (!isInTransaction()) {
			File deleteFile = new File(storagePath, keyName);
			deleteFile.delete();
			return;
		}

		TransactionInfo transInfo = getThreadTransactionInfo();
		FileOperation newFileOp = new FileOperation();
		newFileOp.keyName = keyName;
		newFileOp.op = Op.Delete;
		newFileOp.tempFile = getAvailbaleTempFileName(storagePath, keyName, "removed");
		
		List<FileOperation> opList = transInfo.fileOpMaps.get(keyName);
		// Deleting a key whose last op is an uncommitted insert just drops that insert and its
		// temp file. An earlier staged delete for the key stays in place.
		if (opList != null && !opList.isEmpty()) {
			FileOperation latestTrans = opList.get(opList.size() - 1);
			if (latestTrans.op == Op.Insert) { // insert 후 delete가 들어올 경우.
				opList.remove(opList.size() - 1); // insert를 삭제!
				latestTrans.tempFile.delete(); // 파일을 삭제.
				return;
			}
		}

		// A missing original needs no staging, so nothing is recorded.
		File originalFile = new File(storagePath, keyName);
		if (!originalFile.exists()) {
			return;
		}
		
		if (opList == null) {
			opList = new ArrayList<FileTransactionHelper.FileOperation>();
			transInfo.fileOpMaps.put(keyName, opList);
		}
		// The original is moved aside rather than deleted, so rollback can put it back.
		opList.add(newFileOp);
		if (!originalFile.renameTo(newFileOp.tempFile)) { // 파일을 임시 위치로 이동.
			throw new RuntimeException();
		}
	}

	/**
	 * 트랜잭션상에 존재하고 있는 파일을 리턴한다. 현재의 트랜잭션 최종 단계의 기준으로 데이터 파일을 리턴한다.
	 * 
	 * @param fileName 파일이름.
	 * @return 해당 이름의 파일. 없으면 null을 리턴.
	 */
	public File getFile(String fileName) {
		if (!isInTransaction()) {
			return new File(storagePath, fileName);
		}
		
		List<FileOperation> opList = getThreadTransactionInfo().fileOpMaps
				.get(fileName);
		if (opList == null || opList.isEmpty()) {
			return new File(storagePath, fileName);
		}
		
		// The last op decides. Insert returns its temp file. Delete returns null, meaning the key
		// is gone within this transaction.
		FileOperation latestTrans = opList.get(opList.size() - 1);
		if (latestTrans.op == Op.Insert) {
			return latestTrans.tempFile;
		} else if (latestTrans.op == Op.Delete) {
			return null;
		}

		return new File(storagePath, fileName);
	}

	public boolean isInTransaction() {
		TransactionInfo transactionInfo = this.transactionInfo.get();
		return transactionInfo != null;
	}

	/**
	 * 트랜잭션 상태 기준으로 모든 파일 리스트를 리턴한다.
	 */
	public List<String> listFilesNames() {
		//
		// 우선 삭제된 파일들을 가져온다
		//
		HashSet<String> deletedNames = new HashSet<String>();
		HashSet<String> addNames = new HashSet<String>();

		TransactionInfo transactionInfo = getThreadTransactionInfo();
		if (transactionInfo != null) {
			for (String key : transactionInfo.fileOpMaps.keySet()) {
				List<FileOperation> fileOp = transactionInfo.fileOpMaps
						.get(key);
				for (FileOperation op : fileOp) {
					if (op.op == Op.Delete) {
						// 삭제된 항목은 두개의 파일 이름을 가져와야 함.
						deletedNames.add(op.keyName);
						// Moved-aside originals sit in the same directory under their temp names,
						// so they are hidden as well.
						deletedNames.add(op.tempFile.getName());
					} else if (op.op == Op.Insert) {
						// 추가 항목은 키 이름으로 한 번만 보이도록, 디렉터리의 같은 이름과 임시 파일은 숨긴다.
						addNames.add(op.keyName);
						deletedNames.add(op.keyName);
						deletedNames.add(op.tempFile.getName());
					}
				}
			}
		}

		ArrayList<String> result = new ArrayList<String>();
		File container = new File(storagePath);
		// listFiles returns null when the path is not a readable directory; the result then holds
		// only staged inserts.
		File[] files = container.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && !deletedNames.contains(file.getName())) {
					result.add(file.getName());
				}
			}
		}

		// Staged inserts are reported under their key names.
		for (String fileName : addNames) {
			result.add(fileName);
		}

		return result;
	}

	/**
	 * rollback.
	 */
	public void rollback() {
		TransactionInfo transactionInfo = getThreadTransactionInfo();
		if (transactionInfo == null) {
			throw new IllegalStateException("Use rollback in transaction.");
		}
		// Undo: Delete renames the original back to its key name, and Insert removes its temp
		// file.
		for (String fileName : transactionInfo.fileOpMaps.keySet()) {
			List<FileOperation> opList = transactionInfo.fileOpMaps
					.get(fileName);
			for (FileOperation op : opList) {
				if (op.op == Op.Delete) {
					// delete 취소는 삭제한 파일을 원래 위치로 이동.
					File oldFile = new File(storagePath, op.keyName);
					op.tempFile.renameTo(oldFile);
				} else if (op.op == Op.Insert) {
					// add 취소는 파일 삭제.
					op.tempFile.delete();
				}
			}
		}
		removeThreadTransactionInfo();
	}
}
