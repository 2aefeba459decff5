/*
 * Builds an 0800 request from its public string fields, sends it over a TransportChannel and
 * copies fields of the 0810 reply back into the same object. Callers set traceNumber, terminalId,
 * merchantId, batchInfo and the optional fields 62 and 63, then call send and read the reply
 * fields afterwards.
 */
package transaction;

import android.annotation.SuppressLint;

import transport.ChannelException;
import transport.TransportChannel;
import response.ResponseTable;

@SuppressLint("NewApi")
public class TransactionRequest {
	public String traceNumber;
	public String terminalId;
	public String merchantId;
	public String batchInfo;
	public String extraData62;
	public String field63;
	
	public String batchNumber;
	public String localTime;
	public String localDate;
	public String acquirerCode;
	public String retrievalRef;
	public String responseCode;
	public String originalInfo;
	public String receivedTraceNumber;
	
	public byte[] signatureData;
	
	private TransportChannel connection;
	
	/**
	 * Every string starts empty rather than null, so the isEmpty checks in send work on fields the
	 * caller never set.
	 */
	public TransactionRequest(TransportChannel comm) {
		traceNumber = "";
		terminalId = "";
		merchantId = "";
		batchInfo = "";
		extraData62 = "";
		field63 = "";
		batchNumber = "";
		localTime = "";
		localDate = "";
		acquirerCode = "";
		retrievalRef = "";
		responseCode = "";
		originalInfo = "";
		receivedTraceNumber = "";
		signatureData = null;
		connection = comm;
	}
	
	// Sends an 0800 message and checks the 0810 reply; 0 on success, negative on failure
	@SuppressLint("NewApi")
	public int send(String server, int port) {
		// Stays -1 for any exception; -2 means the reply type was not 0810, -4 a terminal id
		// mismatch, -5 a merchant id mismatch.
		int status = -1;
		ResponseTable request = new ResponseTable();
		ResponseTable response = new ResponseTable();
		
		try
	    {
			connection.connect(server, port);
			
			request.reset();
			request.setMessageType("0800");
            request.setField(11, traceNumber);
            request.setField(41, terminalId);
            request.setField(42, merchantId);
            request.setField(60, batchInfo);
            // Fields 11, 41, 42 and 60 are always sent; 62 and 63 only when non-empty.
            if (!extraData62.isEmpty())
            	request.setField(62, extraData62);
            if (!field63.isEmpty())
            	request.setField(63, field63);
            
            byte[] r = request.pack();
            
            byte[] t = connection.exchange(server, port, r);
            response.unpack(t);
            // The checks run in order and the first mismatch sets the status, so reply fields are
            // copied only when type, terminal and merchant all match.
            if (!response.getMessageType().equals("0810")) {
            	status = -2;
            } else if (!response.getField(41).equals(terminalId)) {
            	status = -4;
            } else if (!response.getField(42).equals(merchantId)) {
            	status = -5;
            } else {
				receivedTraceNumber = response.getField(11);
				// Takes the six characters at positions 2 to 7: "22000123000" gives "000123"; a
				// shorter field throws and ends as -1.
				batchNumber = response.getField(60).substring(2, 8);
				responseCode = response.getField(39);
            	// Both branches return 0, so 0 only means a matching reply; callers must read
            	// responseCode to tell approval from refusal.
            	if (responseCode.equals("00")) {
            		signatureData = response.getFieldBytes(62);
    				status = 0;
            	} else {
            		originalInfo = response.getField(56);
            		if (originalInfo == null)
            			originalInfo = ResponseTable.describeResponseCode(responseCode);
    				status = 0;
            	}

            	// These are copied whatever the response code.
            	localTime = response.getField(12);
            	localDate = response.getField(13);
            	acquirerCode = response.getField(32);
            	retrievalRef = response.getField(37);
            }
	    }
		catch (ChannelException e) {
			status = -1;
        }
		catch (Exception e) {
			e.printStackTrace(); 
			status = -1;
        }
		finally {
			// Runs on success and on every caught failure, so this method closes the channel on
			// each path.
			connection.close();
		}
		return status;
	}
}
