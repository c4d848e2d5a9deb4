/*
 * Static helpers for a file-acquisition client. `validate` checks that an acquisition config is
 * enabled and complete, and that each configured path is an existing directory. The other methods
 * build dash-free random UUIDs, replace substrings, and convert between hex text and byte arrays.
 * They share no state; `randomUUID` relies on `replace`.
 */
package com.privalor.com.lims.util;

import com.privalor.com.lims.fileacqclient.config.FileAcqConfig;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class Util
{
	public static final String UPLOADSTATUS_WAIT = "待上传";
	public static final String UPLOADSTATUS_SUCCESS = "上传成功";
	public static final String UPLOADSTATUS_FAIL = "上传失败";
	
	/**
	 * 验证AcqConfig是否有效
	 **/
	public static boolean validate(FileAcqConfig acqConfig)
	{
		Boolean enable = acqConfig.getEnable();
		// A null enable flag counts as disabled, so this returns false without checking anything
		// else. A missing required field throws from `Assert` instead.
		if( !(enable == null ? false : enable) )
		{
			return false;
		}
		
		String clientIp = acqConfig.getClientip();
		String uploadCron = acqConfig.getUploadcron();
		String uploadRemoteBaseUrl = acqConfig.getUploadremotebaseurl();
		List<FileAcqConfig.AcqPath> paths = acqConfig.getPaths();
		
		Assert.hasText(clientIp, "clientIp 必填");
		Assert.hasText(uploadCron, "uploadCron 必填");
		Assert.hasText(uploadRemoteBaseUrl, "uploadRemoteBaseUrl 必填");
		Assert.notEmpty(paths, "paths 必填");
		
		for( FileAcqConfig.AcqPath path : paths )
		{
			String dirPath = path.getPath();
			String equiptCode = path.getEquiptcode();
			
			Assert.hasText(dirPath, "path 必填");
			Assert.hasText(equiptCode, "equiptCode 必填");
			
			// The first path that is missing or not a directory throws, so later paths go
			// unchecked.
			File dir = new File(dirPath);
			if( !dir.exists() )
			{
				throw new RuntimeException("目录【" + dirPath + "】不存在");
			}
			if( !dir.isDirectory() )
			{
				throw new RuntimeException("路径【" + dirPath + "】不是文件夹");
			}
		}
		
		return true;
	}
	
	/**
	 * 生成一个32位的UUID
	 * */
	public static String randomUUID()
	{
		UUID uuid = UUID.randomUUID();
		// `UUID.toString` gives 36 characters including four dashes; removing them leaves 32 hex
		// digits.
		return replace(uuid.toString(), "-", "");
	}
	
	/**
	 * 替换源串中所有的关键字
	 */
	public final static <V> String replace(String sourceStr, String searchStr, V data)
	{
		// An empty `searchStr` must return here: `indexOf("", begin)` returns `begin` itself, so
		// the loop below would never advance.
		if( isEmpty(sourceStr) || isEmpty(searchStr) )
		{
			return sourceStr;
		}
		
		int begin = 0;
		int indexof = sourceStr.indexOf(searchStr, begin); // 源串中查找关键字位置
		if( indexof == -1 )
		{
			return sourceStr;
		}
		
		StringBuilder strBuilder = new StringBuilder(sourceStr.substring(0, begin));
		int searchStrLen = searchStr.length(); // 要被代替的字符串长度
		
		while( indexof != -1 )
		{
			// For `replace("a-b-c", "-", "")`, this appends "a", then "b", and the tail appends
			// "c", giving "abc".
			strBuilder.append(sourceStr.substring(begin, indexof)).append(data);
			begin = indexof + searchStrLen;
			indexof = sourceStr.indexOf(searchStr, begin);
		}
		
		strBuilder.append(sourceStr.substring(begin));
		return strBuilder.toString();
	}
	
	public final static boolean isEmpty(final String str)
	{
		return str == null || str.length() == 0;
	}
	
	/**
	 * HexString转换为Bytes数组
	 * */
	public static byte[] hexStringToByteArray(String hexArrayString)
	{
		if( StringUtils.isEmpty(hexArrayString) )
		{
			return null;
		}
		
		// Spaces are stripped first, so "0A 1B" becomes "0A1B" and yields two bytes. An odd digit
		// count after stripping throws.
		StringBuilder hexStringBuilder = new StringBuilder(StringUtils.replace(hexArrayString, " ", ""));
		
		int length = hexStringBuilder.length();
		
		if( length % 2 != 0 )
		{
			throw new RuntimeException("message Length error :" + length);
		}
		
		byte[] dataArray = new byte[(length / 2)];
		
		AtomicInteger index = new AtomicInteger(0);
		for( int i = 0; i < hexStringBuilder.length(); i = i + 2 )
		{
			// "FF" parses to 255, and `byteValue` narrows it to -1. A non-hex pair throws
			// `NumberFormatException`.
			dataArray[index.getAndIncrement()] = Integer.valueOf(hexStringBuilder.substring(i, i + 2), 16).byteValue();
		}
		
		return dataArray;
	}
	
	public static String byteToHex(byte[] originalBytes)
	{
		StringBuilder hex = new StringBuilder();
		for( int i = 0; i < originalBytes.length; i++ )
		{
			// `%02X` prints a negative byte as unsigned, so -1 becomes "FF", matching the parse
			// above.
			hex.append(String.format("%02X", originalBytes[i]));
		}
		return hex.toString();
	}
}
