/*
 * Checks a dashed license string against one or more six-byte machine addresses and decodes which
 * of up to 16 feature bits it enables and when they expire. Each constructor stores the string,
 * date and address list, then calls validateKey, which resets the state and rejects bad length or
 * format. Two fixed packed strings turn on all bits as time-limited keys. Any other key is checked
 * in order: its first byte reorders the other seven, a CRC16 must match, and three address sums
 * must match some address; the match decodes bytes 3 and 4 into featureStatusWord, and every
 * failure throws FeatureKeyInvalid with a reason.
 */
package com.mt.UC.LicenseValidation;

import java.util.Date;
import java.util.Vector;

// Purpose
//   Provides validation and feature bit set info
//   Each key determines which product features are enabled and whether there are time-based
//   restrictions on a given feature bit
//
// See Also
//   FeatureKeyManager
//

public class FeatureKey
{
	//---------------------------------------------------------------------------//
	//							   Public Definitions							 //
	//---------------------------------------------------------------------------//
	
	public static class FeatureKeyInvalid extends java.lang.Exception
	{
		/**
		 * Stays null until setReason is called; validateKey sets it before every throw.
		 */
		String reason;
		private final FeatureKey featureKey;

		public FeatureKeyInvalid(FeatureKey featureKey)
		{
			this.featureKey = featureKey;
		}

		public void setReason(String reason) {this.reason = reason;}
		public String getReason()  { return reason; }
	}
	
	//---------------------------------------------------------------------------//
	//							   Public Methods								 //
	//---------------------------------------------------------------------------//
	
	/**
	 * 
	 * @param licenseString The license string (w/dashes)
	 * @param curDate the current date
	 * @param macAddresses Mac addresses for the current machine
	 * @throws FeatureKeyInvalid 
	 */
	public FeatureKey(String licenseString, java.util.Date curDate, java.util.Vector macAddresses) throws FeatureKeyInvalid
	{
		curLicenseKey = licenseString;
		installDate = curDate;
		this.macAddresses = macAddresses;
		
		// Must run after the three fields are assigned because it reads all of them; a failed
		// check propagates out, so no half-built key reaches the caller.
		validateKey();
	}
	
	/**
	 * Creates a key that is validated against an address derived from the enterprise string
	 * @param licenseString The license string (w/dashes)
	 * @param curDate the current date
	 * @param enterpriseString String whose hash code is used in place of a MAC address
	 * @throws FeatureKeyInvalid if the key is not valid
	 */
	public FeatureKey(String licenseString, java.util.Date curDate, String enterpriseString) throws FeatureKeyInvalid
	{
		// The int hash is sign-extended into a long, so bytes 4 and 5 of the derived address are
		// 0x00 for a non-negative hash and 0xFF for a negative one. For example, 0x00012345 gives
		// the bytes 0x45, 0x23, 0x01, 0, 0, 0, with the least significant byte first.
		long dwStringHashCode = enterpriseString.hashCode();
		long macAddr = dwStringHashCode;
		
		int macAddrInt[] = new int[6];
		
	
		curLicenseKey = licenseString;
		installDate = curDate;
		
		for(int i=0; i<macAddrInt.length; ++i) 
		{
			macAddrInt[i] = (int)(macAddr & 0xff);
			macAddr >>= 8;
		}
		
		macAddresses = new java.util.Vector();
		// This is the only address in the list, so the key passes only if its sums match this
		// derived address.
		macAddresses.add(macAddrInt);
		
		validateKey();

		
	}
	
	/**
	 * Default Constructor creates a Empty Key
	 */
	public FeatureKey()
	{
		// validateKey is not called, so both status words stay 0 and licenseType stays 0, the
		// permanent type, so getFeatureExpirationDate returns null without reading the null
		// installDate.
		curLicenseKey = "";
		installDate = null;
		macAddresses = new java.util.Vector();
		
	}
	
	/**
	 * Returns the complete license string currently in use
	 * @return The license string
	 */
	public String getLicenseString()
	{
		return curLicenseKey;
	}
	
	/**
	 * Indicates where the specified feature is enabled in the current product key
	 * @param featureBit DB Feature bit number to check on
	 * @return true if the bit is set - false otherwise
	 */
	
	public boolean isFeatureBitSet(int featureBit) 
	{	
		// Bits 0 to 7 are read from the low word and higher bits from the high word shifted down
		// by 8, so bit 10 tests bit 2 of word 1. Both words hold only 0..0xFF, so bits 16 and
		// above report false.
		if(featureBit < 8)	
			return checkBit(featureBit, featureStatusWord[0]);
		else	
			return checkBit(featureBit - 8, featureStatusWord[1]);
	}
	
	/**
	 * Returns Date when the specified feature enable indicator in the current
	 * product key will expire. Depending on the type of product license key being
	 * used, this date may be a null value indicating the feature key does not expire.
	 * @param featureBit DB Feature bit number to check on
	 * @return Date that the feature bit is set - null if feature bit does not expire
	 */
	public java.util.Date getFeatureExpirationDate(int featureBit)
	{	
		Date expDate;
		
		// Expiry counts from installDate, the date given to the constructor. A trial key stored at
		// time t expires at t + 10 * 86400000 ms, and a manufacturing key at t + 86400000 ms.
		if(licenseType == PERMANENT_LICENSE_TYPE)
			expDate = null;
		else if(licenseType == TEMPORARY_LICENSE_TYPE)
		{	
			expDate = new Date();
			expDate.setTime(installDate.getTime() + TRIAL_LICENSE_DURATION * MSEC_PER_DAY);
		}	
		else if(licenseType == MANUFACTURING_LICENSE_TYPE)
		{	
			expDate = new Date();
			expDate.setTime(installDate.getTime() + MANUFACTURING_LICENSE_DURATION * MSEC_PER_DAY);
		}	
		else
			expDate = null;
		
		return expDate;
	}
	
	//---------------------------------------------------------------------------//
	//--------------------------Static Functions and data------------------------//
	//---------------------------------------------------------------------------//
	private static int calculateCRC16Checksum(String data, int length)
	{	
		//Get the default charset
		int i, j;
		int curTableValue;
		int curStringValue;
		
		data.getBytes();
			
		// Builds the lookup table for the reflected polynomial 0xA001, a CRC-16 with a zero start
		// value. Each entry shifts its index right eight times and XORs in the polynomial whenever
		// the low bit was set, so entry 0 is 0.
		int crc16Table[] = new int[256];	
		int dwProcessed = 0;
		int dwSegmentSize = 0;
		short wSegmentSize;
		int pData = 0;
		int dwShiftRegister = 0;

		for (i=0; i<256; ++i)
		{
			curTableValue = i;
			
			for (j=0; j<8; ++j)
			{
				if ((curTableValue & 0x00001) != 0)
					curTableValue = (curTableValue >> 1) ^ 0xA001;
				else
					curTableValue >>= 1;
			}
			
			crc16Table[i] = curTableValue;
		}
		
		// Data is consumed in segments of at most 32768 characters, and pData carries on across
		// segments. verifyCheckSum passes 6, so one segment is processed.
		while (dwProcessed < length)
		{	
			wSegmentSize = (short)Math.min(32768, length - dwProcessed);		
			dwProcessed += wSegmentSize;
			
			for(i=0; i<data.length(); ++i)
			{
				curStringValue = data.charAt(i);
			}
			
			for(i=wSegmentSize; i > 0; --i)
			{
				curStringValue = (int)data.charAt(pData);
				pData++;
				
				// The table index is the low byte of the register XOR the character; only the
				// character's low 8 bits affect the index.
				curStringValue = (int)((int)crc16Table[(dwShiftRegister ^ (int)curStringValue) & 0xFF]);
						
				// The shift binds tighter than the XOR, so this is (register >> 8) ^ table value.
				// The register stays within 0..0xFFFF.
				dwShiftRegister = (int)dwShiftRegister >> 8 ^ (int)curStringValue;
			}
		
		}
	
		return dwShiftRegister;
	}
	
	//---------------------------------------------------------------------------//
	//							   Private Definitions							 //
	//---------------------------------------------------------------------------//
	
	// Feature configuration
	private static final int FEATURE_KEY_LENGTH             = 22;

	/**
	 * licenseType is left at 0 by every key that passes the full address check, so only the two
	 * fixed keys set a time limit.
	 */
	private static final int PERMANENT_LICENSE_TYPE = 0;
	private static final int TEMPORARY_LICENSE_TYPE = 1;
	private static final int MANUFACTURING_LICENSE_TYPE = 2;

	/**
	 * These select how getMACAddressSum combines address bytes: all six, three chosen bytes or
	 * four chosen bytes.
	 */
	private static final int SUM_OF_ALL = 11;
	private static final int SUM_OF_THREE = 12;
	private static final int SUM_OF_FOUR = 13;

	private static final String genericTrialLicense = "UC-6887-6887-6887-6887";
	/**
	 * Each packed form equals the dashed form above it with the first three characters and the
	 * dashes removed, which is the shape validateKey compares against.
	 */
	private static final String genericTrialPacked = "6887688768876887";
	private static final String manufacturingLicense = "UC-6896-8968-9689-6896";
	private static final String manufacturingPacked = "6896896896896896";
	private static final int TRIAL_LICENSE_DURATION = 10; // number of days valid.
	private static final int MANUFACTURING_LICENSE_DURATION = 1; // number of days valid.
	/**
	 * 24 * 60 * 60 * 1000 milliseconds.
	 */
	private static final int MSEC_PER_DAY = 86400000;
	
	//---------------------------------------------------------------------------//
	//							   Private Variables							 //
	//---------------------------------------------------------------------------//
	
	private String curLicenseKey;
	
	private java.util.Date installDate;	
	
	private java.util.Vector macAddresses;
	
	/**
	 * Holds the decoded low (index 0) and high (index 1) feature bytes, each masked to 0..0xFF.
	 */
	private int[] featureStatusWord = {0,0};

	private int licenseType;
	
	//---------------------------------------------------------------------------//
	//							   Private Methods								 //
	//---------------------------------------------------------------------------//
	
	/**
	 * Checks the specified bit value for the status word specified
	 * @param bitNumber Bit number to check
	 * @param source Value to check the bitNumber in
	 * @return true if the bit is set, false otherwise
	 */
	private boolean checkBit(int bitNumber, int source)
	{
		// Shifts the wanted bit down to position 0 and masks it.
		if(((source >> bitNumber) & 0x01) == 0)
			return false;
		else
			return true;
	}
	
	/**
	 * Validates the key string passed in the constructor
	 * @return true if key is valid
	 * @throws FeatureKeyInvalid - exception explaining why key is not valid
	 */
	private boolean validateKey() throws FeatureKeyInvalid
	{
		int i, m;
		String tmpString;
		
		// One exception object is created up front and is given a reason on whichever failure path
		// is hit.
		FeatureKeyInvalid exReason = new FeatureKeyInvalid(this);
		
		// Cleared before any check, so a rejected key enables nothing.
		featureStatusWord[0] = 0;
		featureStatusWord[1] = 0;
		licenseType = 0;
		
		if(curLicenseKey == null)
		{
			exReason.setReason("Null Value for feature Key");
			throw exReason;
		}
	
		// An empty string is accepted with no bits set and the permanent type.
		if(curLicenseKey.equals(""))
			return true;
		
		// 22 characters is a three-character prefix plus 19 characters, for example four groups of
		// four hex digits joined by three dashes.
		if(curLicenseKey.length() != FEATURE_KEY_LENGTH)
		{
			exReason.setReason("Invalid length");
			throw exReason;
		}
		
		//strip the UC- prefix, then all dashes and tildes
		
		tmpString = curLicenseKey.substring(3);
		
		String strippedLicense = "";
		char tmpcnt;
		
		for(i=0; i< tmpString.length(); ++i)
		{
			tmpcnt = tmpString.charAt(i);
			
			if (tmpcnt != '-' && tmpcnt != '~')
				{strippedLicense = strippedLicense+tmpcnt;}
		}
	
		tmpString = strippedLicense;
		
		// After dashes and tildes are removed, exactly 16 characters must remain, which allows
		// three separators among the 19.
		if(tmpString.length() != 16)
		{
			exReason.setReason("Invalid License Key format");
			throw exReason;
		}
		// Compared case-insensitively. These keys skip the checksum and address checks and set all
		// 16 bits.
		if(tmpString.equalsIgnoreCase(genericTrialPacked))
		{
			licenseType = TEMPORARY_LICENSE_TYPE;
			featureStatusWord[0] = 0xFF;
			featureStatusWord[1] = 0xFF;
			return true;
		}
		else if(tmpString.equalsIgnoreCase(manufacturingPacked))
		{		
			licenseType = MANUFACTURING_LICENSE_TYPE;
			featureStatusWord[0] = 0xFF;
			featureStatusWord[1] = 0xFF;
			return true;
		}
		
		// The first two hex digits form the designator byte, 0..255; hexToAscii returns 0 for
		// non-hex text.
		String tmpNewKey = tmpString.substring(0, 2);
		int newKeyValue = 0;
		int licenseKey[] = new int[7];
		int addSum = 0;
		
		
		try
		{
			newKeyValue = hexToAscii(tmpNewKey);
		}
		catch(Exception ex)
		{
			exReason.setReason("Invalid Designator in license key");
			throw exReason;
		}
		
			
		// The top three bits choose the byte order; for example, 0x5A (90) >> 5 = 2. Designators
		// 0xE0 and above give 7, which has no order and yields null.
		addSum = ((int)newKeyValue >> 5);
		
		try
		{
			// The remaining 14 hex digits become seven bytes.
			licenseKey = shuffleLicenseKeyBytes(tmpString.substring(2), addSum);
		}
		catch(Exception ex)
		{
			exReason.setReason("Invalid license value format");
			throw exReason;
		}
		
		if(licenseKey == null)
		{
			exReason.setReason("Invalid license values");
			throw exReason;
		}
				
		// The designator is reused below: bits 2 to 4 pick the address check and bit 0 picks the
		// decode order.
		if(verifyCheckSum(tmpString, licenseKey, newKeyValue) == false)
		{
			exReason.setReason("Invalid checksum");
			throw exReason;
		}

		// The first matching address wins; an empty address list always ends in the
		// invalid-address failure.
		for(m=0; m < macAddresses.size(); ++m)
		{
		
			if(verifyMACAddress(((int[])macAddresses.get(m)),licenseKey,newKeyValue) == true)
			{						
				// After reordering, bytes 3 and 4 hold the encoded low and high feature words.
				int[] d_statusWord = revertFeatureStatus(licenseKey[3], licenseKey[4], newKeyValue);
				
				// The decode returns sign-extended byte values, so each is masked back to 0..0xFF.
				featureStatusWord[0] = ((int) (d_statusWord[0]) & 0xFF);
				featureStatusWord[1] = ((int) (d_statusWord[1]) & 0xFF);
			
				return true;
			}
		}		
		
		exReason.setReason("Invalid MAC Address");
		throw exReason;
		
	}
	
	/**
	 * Expects 14 hex characters, which validateKey guarantees, so exactly seven bytes are filled;
	 * unparsable pairs become 0. The second parameter receives the three-bit order selector.
	 */
	private int[] shuffleLicenseKeyBytes(String buffer, int newKeyValue)
	{
		int i, idx, x;
		int token;
		int[] licenseKey = new int[7];
		int[] shuffledLicenseKey = new int[7];
		
		i = 0;
		
		for(x=0; x< buffer.length(); x += 2)
		{
			try
			{
				token = hexToAscii(buffer.substring(x, x+2));
			}
			catch(NumberFormatException ex)
			{
				token = 0;
			}
			
			licenseKey[i++] = (int) token;
		}
		
		// Each case is a fixed permutation; in case 0, output byte 0 is input byte 3 and output
		// byte 1 is input byte 0.
		switch(newKeyValue)
		{
		case 0:
			shuffledLicenseKey[0] = licenseKey[3];
			shuffledLicenseKey[1] = licenseKey[0];
			shuffledLicenseKey[2] = licenseKey[6];
			shuffledLicenseKey[3] = licenseKey[5];
			shuffledLicenseKey[4] = licenseKey[2];
			shuffledLicenseKey[5] = licenseKey[1];
			shuffledLicenseKey[6] = licenseKey[4];
			break;
		case 1:
			shuffledLicenseKey[0] = licenseKey[2];
			shuffledLicenseKey[1] = licenseKey[6];
			shuffledLicenseKey[2] = licenseKey[5];
			shuffledLicenseKey[3] = licenseKey[1];
			shuffledLicenseKey[4] = licenseKey[4];
			shuffledLicenseKey[5] = licenseKey[0];
			shuffledLicenseKey[6] = licenseKey[3];
			break;
		case 2:
			shuffledLicenseKey[0] = licenseKey[5];
			shuffledLicenseKey[1] = licenseKey[2];
			shuffledLicenseKey[2] = licenseKey[0];
			shuffledLicenseKey[3] = licenseKey[4];
			shuffledLicenseKey[4] = licenseKey[6];
			shuffledLicenseKey[5] = licenseKey[3];
			shuffledLicenseKey[6] = licenseKey[1];
			break;
		case 3:
			shuffledLicenseKey[0] = licenseKey[2];
			shuffledLicenseKey[1] = licenseKey[4];
			shuffledLicenseKey[2] = licenseKey[6];
			shuffledLicenseKey[3] = licenseKey[5];
			shuffledLicenseKey[4] = licenseKey[0];
			shuffledLicenseKey[5] = licenseKey[1];
			shuffledLicenseKey[6] = licenseKey[3];
			break;
		case 4:
			shuffledLicenseKey[0] = licenseKey[0];
			shuffledLicenseKey[1] = licenseKey[3];
			shuffledLicenseKey[2] = licenseKey[5];
			shuffledLicenseKey[3] = licenseKey[4];
			shuffledLicenseKey[4] = licenseKey[1];
			shuffledLicenseKey[5] = licenseKey[2];
			shuffledLicenseKey[6] = licenseKey[6];
			break;
		case 5:
			shuffledLicenseKey[0] = licenseKey[3];
			shuffledLicenseKey[1] = licenseKey[1];
			shuffledLicenseKey[2] = licenseKey[5];
			shuffledLicenseKey[3] = licenseKey[2];
			shuffledLicenseKey[4] = licenseKey[4];
			shuffledLicenseKey[5] = licenseKey[6];
			shuffledLicenseKey[6] = licenseKey[0];
			break;
		case 6:
			shuffledLicenseKey[0] = licenseKey[5];
			shuffledLicenseKey[1] = licenseKey[0];
			shuffledLicenseKey[2] = licenseKey[3];
			shuffledLicenseKey[3] = licenseKey[6];
			shuffledLicenseKey[4] = licenseKey[2];
			shuffledLicenseKey[5] = licenseKey[4];
			shuffledLicenseKey[6] = licenseKey[1];
			break;
		default:
			// Selector 7 reaches here, and validateKey turns the null into a failure.
			shuffledLicenseKey = null;
		}
		
		
		return shuffledLicenseKey;
		
	}
	
	private boolean verifyCheckSum(String tmpstring, int usedLicenseKey[], int newKeyValue)
	{
		int i, idx;
		char[] tmpArray = new char[6];
		String licenseKeyStr;
		int calcChecksum;
		int licStrChecksum;
		
		idx = 1;
		
		// The checked text is six characters: the designator followed by reordered bytes 0 to 4.
		tmpArray[0] = (char) newKeyValue;
		
		for(i=0; i<5; ++i)
			tmpArray[idx++] = (char)usedLicenseKey[i];
			
		licenseKeyStr = new String(tmpArray);
		
		try
		{ 
			calcChecksum = calculateCRC16Checksum(licenseKeyStr, licenseKeyStr.length());
				
		}
		catch(Exception e)
		{
			return false;
		}
	
		// The expected CRC is byte 6 as the high byte and byte 5 as the low byte, each padded to
		// two hex digits. For example, 0x1A and 0x03 give "1a03", which is 0x1A03.
		licStrChecksum = hexToAscii(format(
						Integer.toHexString(usedLicenseKey[usedLicenseKey.length-1]),2) +
						format(Integer.toHexString(usedLicenseKey[usedLicenseKey.length-2]), 2));
	
		if(licStrChecksum != calcChecksum)
			return false;
		else
			return true;
		
	}
	
	private boolean verifyMACAddress(int[] curMacAddress, int[] usedLicenseKey, int newKeyValue)
	{
		// Bits 2 to 4 of the designator pick one of seven sum layouts, and value 7 fails. In case
		// 0 with address bytes 0x10, 0x20, 0x30, byte 2 must equal 0x60 + 1 = 0x61. The added
		// constants apply after getMACAddressSum masks its result, so a sum of 0xFF plus a
		// constant can never match a byte.
		switch(newKeyValue>>2 & 0x07)
		{
		case 0:
			if((usedLicenseKey[0] != getMACAddressSum(curMacAddress,SUM_OF_ALL,0,0,0,0)) ||
				(usedLicenseKey[1] != getMACAddressSum(curMacAddress,SUM_OF_FOUR,2,3,4,5)) ||
				(usedLicenseKey[2] != getMACAddressSum(curMacAddress,SUM_OF_THREE,0,1,2,0)+1))
				return false;
		break;
		case 1:
			if((usedLicenseKey[0] != getMACAddressSum(curMacAddress,SUM_OF_FOUR,1,2,3,4)) ||
				(usedLicenseKey[1] != getMACAddressSum(curMacAddress,SUM_OF_THREE,0,2,4,0)+2) ||
				(usedLicenseKey[2] != getMACAddressSum(curMacAddress,SUM_OF_THREE,0,4,5,0)))
				return false;
		break;
		case 2:
			if((usedLicenseKey[0] != (getMACAddressSum(curMacAddress,SUM_OF_ALL,0,0,0,0)+3)) ||
				(usedLicenseKey[1] != getMACAddressSum(curMacAddress,SUM_OF_FOUR,0,1,2,3)) ||
				(usedLicenseKey[2] != getMACAddressSum(curMacAddress,SUM_OF_THREE,3,4,5,0)))
				return false;
		break;
		case 3:
			if((usedLicenseKey[0] != (getMACAddressSum(curMacAddress,SUM_OF_THREE,1,3,5,0)+4)) ||
				(usedLicenseKey[2] != getMACAddressSum(curMacAddress,SUM_OF_THREE,2,4,5,0)) ||
				(usedLicenseKey[1] != getMACAddressSum(curMacAddress,SUM_OF_FOUR,0,1,3,5)))
				return false;
		break;
		case 4:
			if((usedLicenseKey[0] != getMACAddressSum(curMacAddress,SUM_OF_THREE,1,2,3,0)) ||
				(usedLicenseKey[1] != getMACAddressSum(curMacAddress,SUM_OF_ALL,0,0,0,0)) ||
				(usedLicenseKey[2] != (getMACAddressSum(curMacAddress,SUM_OF_FOUR,0,1,4,5)+5)))
				return false;
		break;
		case 5:
			if((usedLicenseKey[0] != (getMACAddressSum(curMacAddress,SUM_OF_THREE,0,2,4,0)+6)) ||
				(usedLicenseKey[1] != getMACAddressSum(curMacAddress,SUM_OF_FOUR,1,2,4,5)) ||
				(usedLicenseKey[2] != getMACAddressSum(curMacAddress,SUM_OF_THREE,0,1,3,0)))
				return false;
		break;
		case 6:
			if((usedLicenseKey[0] != getMACAddressSum(curMacAddress,SUM_OF_THREE,1,3,4,0)) ||
				(usedLicenseKey[1] != getMACAddressSum(curMacAddress,SUM_OF_FOUR,0,1,2,5)) ||
				(usedLicenseKey[2] != (getMACAddressSum(curMacAddress,SUM_OF_THREE,1,3,5,0)+7)))
				return false;
		break;
		default:
			return false;
		}
		
		return true;	
	}
	
	/**
	 * The index arguments are ignored for SUM_OF_ALL, and an unknown type returns 0. The address
	 * array must have at least six entries.
	 */
	private int getMACAddressSum(int [] curMacAddress,int calcType, int ChUsed1, int ChUsed2, int ChUsed3, int ChUsed4)
	{
		int curValue = 0;
		
		switch(calcType)
		{		
		case SUM_OF_ALL:
			for(int i=0; i<6; ++i)
				curValue += curMacAddress[i];
			break;
			
		case SUM_OF_THREE:
			curValue = curMacAddress[ChUsed1] + curMacAddress[ChUsed2] + curMacAddress[ChUsed3];
			break;
			
		case SUM_OF_FOUR:
			curValue = curMacAddress[ChUsed1] + curMacAddress[ChUsed2] + curMacAddress[ChUsed3] 
									  + curMacAddress[ChUsed4];
			break;
		}
	
		// Keeps the low 8 bits, so 0xFF + 0x02 = 0x101 becomes 0x01.
		curValue &= 0xFF;
		
		return curValue;
	}
	
	static int[] revertFeatureStatus(int FirstCh, int SecondCh, int newKeyValue)
	{
		int[] decryStateWord = new int[2];

		int[] StateWord = new int[2];
		
		StateWord[0]=FirstCh;
		StateWord[1]=SecondCh;
		decryStateWord[0]=0;
		decryStateWord[1]=0;
		
		// Bit 0 of the designator decides which rotation runs before and which after the
		// complement step.
		switch(newKeyValue &0x01 )
		{
			case 0:
				decryStateWord=Derotateright(Complement(Derotateleft(StateWord))); 
				break;
			case 1:
				decryStateWord=Derotateleft(Complement(Derotateright(StateWord))); 
				break;
		}
		
	return decryStateWord;
	}

	static int[] Derotateleft(int[] EncodValue)
	{
		int length = EncodValue.length;
		int[] temp = new int[EncodValue.length];

		for (int i=1; i <= EncodValue.length; i++){
			// Rotates each byte right by its 1-based position mod 8: the first by 1, the second by
			// 2. The two byte-cast terms can be negative, but their sum equals the rotation modulo
			// 256, so 0x01 at position 1 gives -128, which masks to 0x80.
			temp[i-1]=(byte)(( ((  EncodValue[i-1]) & 0xFF) >> (i%8) )) +(byte)( (((  EncodValue[i-1]) & 0xFF) << (8-(i%8)) ));
		}
		return temp;
	}

	static int[] Derotateright(int[] EncodValue)
	{
		int length = EncodValue.length;
		int[] temp = new int[length];
		//rotate each value right by its position
		for (int i=1; i <= length; i++){
			// The same per-position right rotation, adding the wrapped high bits and the shifted
			// low bits.
			temp[i-1]=(byte)( (((  EncodValue[i-1]) & 0xFF) << (8-(i%8)) ))+(byte)(( ((  EncodValue[i-1]) & 0xFF) >> (i%8) ));
		}
		return temp;
	}

	static int[] Complement (int[] fourbit)
	{
		int length = fourbit.length;
		int[] temp = new int[length];

		// The first element is a plain NOT. Each later one is the NOT of its byte difference from
		// the previous input, so {0x10, 0x30} gives values that mask to 0xEF and 0xDF.
		temp[0]=~fourbit[0];	
	    for (int i=1; i < length; i++){
			temp[i]=(byte)(~((byte)fourbit[i]-(byte)fourbit[i-1]));
		}
		return temp;
	}

	private static String format(String val, int len) {
    	if (val == null)
    		return null;
    	// Left-pads with zeros; with len 2, as used here, "3" becomes "03", and longer strings are
    	// returned unchanged.
    	if (val.length() >= len)
    		return val;
    	else 
    		for (int i = 0; i < (len - val.length()); i++)
    			val = "0" + val;
    	return val;
    }
	
	private static int hexToAscii(String hexString)
	{
		int returnVal = 0;
		
		if(hexString != null && hexString.length() > 0)
		{
			try
			{
				// Parses base 16. Null, empty and unparsable text all return 0, so "00" and "zz"
				// give the same result.
				returnVal = Integer.parseInt(hexString,16);
			}
			catch(NumberFormatException e)
			{
				returnVal = 0;
			}
		}
		else
			returnVal = 0;
		
		return returnVal;
	}
	
}
