/*
 * Plain holder pairing a text result with an integer result, filled through the two-argument
 * constructor or the setters and read back through the getters.
 */
package engine;

public class OperResponse {
    private String resultStr;
    private int resultInt;

    public OperResponse() {
    }
	
    public OperResponse(String resultStr, int resultInt) {
	this.resultStr = resultStr;
	this.resultInt = resultInt;
    }

    public String getResultStr() {
	return this.resultStr;
    }
    public void setResultStr(String resultStr) {
	this.resultStr = resultStr;
    }
    public int getResultInt() {
	return this.resultInt;
    }
    public void setResultInt(int resultInt) {
	this.resultInt = resultInt;
    }
}
