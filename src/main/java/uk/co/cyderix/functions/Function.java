/*
 * Holds a named formula over variables a to d (functionVariables[0] to [3]) plus k, t, lt and lv,
 * and evaluates it to a double. The constructor splits the variables into on-graph and off-graph
 * groups. It also rewrites a sign after a bracket so that it gets a left operand, because
 * makeNextToken always treats '-' and '+' as binary. The first evaluateFunction call tokenises the
 * formula and orders it into postfix with the OpStack priority rules, then caches that list. Every
 * call reduces the cached list on a fresh stack with the current values. performFFT is separate:
 * it turns samples into a normalised magnitude spectrum and reports progress to listeners added
 * through addPropertyChangeListener.
 */
package uk.co.cyderix.functions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JTextArea;

import org.apache.commons.math.complex.Complex;
import org.apache.commons.math.transform.FastFourierTransformer;

public class Function
    {
	public static final int INVERSE=8 ;
	public static final int INVERSESQUARE=7;
	public static final int QUADRATIC=6;
	public static final int STRAIGHTLINE=4;
	public static final int EXPONENTIALDECAY=5;
	public static final int RADIOACTIVEEXPONENTIALDECAY=2;
	public static final int FFTSPECTRUM=3;
	public static final int ACCELLERATIONWITHDRAG=1;
	public static final int NOFUNCTION=0;
	
	protected FunctionVariable[] functionVariables;
	
	protected FunctionVariable xAxisFunctionVariable;
	
	
	protected String name;
	
	protected String imageResourceName;
	
	protected String functionAsString;
	  
	protected String output;
	  
	/**
	 * k, timeAsSeconds, lastTime and lastValue are the values substituted for the tokens k, t, lt
	 * and lv during evaluation.
	 */
	protected double k=1;
	protected double lastTime=0;
	protected double lastValue=0;
	protected double timeAsSeconds=0;
	
	private boolean canBePrefix=false;
	
	protected boolean hasXAxisVar=false;
	
	
	protected JTextArea functionAsDesription=null;
	 
	/**
	 * Postfix token list built on the first evaluateFunction call and reused by every later call;
	 * fillingFirstTime stops it being rebuilt.
	 */
	protected ArrayList<Token> storedArgumentsArray;
	
	private boolean fillingFirstTime=true;
	
	protected Vector changeListeners;
	
	protected int numOffGraphVariables=0;
	
	protected int numOnGraphVariables=0;
	
	/**
	 * Runs parallel to functionVariables; after construction numOnGraphVariables plus
	 * numOffGraphVariables equals its length.
	 */
	protected boolean [] indicatorsOfOnGraphVariables=null;
	
	public Function(String name, String functionAsStringX, FunctionVariable[] fa, String imageResourceName)
	{
		this.name=name;
		functionVariables=fa;
	
		// With a null variable array, both counts stay 0 and the indicator array stays null.
		if(functionVariables!=null)
		{
			indicatorsOfOnGraphVariables=new boolean[functionVariables.length];
			for(int i=0;i<functionVariables.length;i ++)
	    	{
	    		// The match is case-sensitive: "Y Offset" or exactly "Start value" is on-graph,
	    		// while "start value" or "offset" falls to off-graph.
	    		if(functionVariables[i].getName().contains("Offset") || functionVariables[i].getName().equals("Start value"))
	    		{
	    			numOnGraphVariables ++;	
	    			indicatorsOfOnGraphVariables[i]=true;
	    		}
	    		else
	    		{
	    			numOffGraphVariables ++;
	    			indicatorsOfOnGraphVariables[i]=false;	

	    		}
	    	}
		} 
		this.imageResourceName=imageResourceName;
		// functionAsStringX must be non-null, because adjustForPrefixs reads its length.
		functionAsString=adjustForPrefixs(functionAsStringX);
		changeListeners= new Vector();
	}
	
	public void addPropertyChangeListener(PropertyChangeListener l)
	    {
		changeListeners.addElement(l);     
		}
	
	public void setProgress(int j)
	    {
		PropertyChangeEvent e=null;
		
		// A value of -1 sends a "turnOffIndeterminate" event instead of "progress". Each listener
		// is called in turn on the caller's thread, with old value 0 and new value j.
		if(j==-1)
			e= new PropertyChangeEvent(this, "turnOffIndeterminate", 0,j);
		else e=new PropertyChangeEvent(this, "progress", 0,j);
		for(int i=0;i<changeListeners.size();i ++)
		    ((PropertyChangeListener)changeListeners.elementAt(i)).propertyChange(e); 
		}
	
	public void setFunctionAsDescription(JTextArea j)
	{
		functionAsDesription=j;
	}
	
	public JTextArea getFunctionAsDescription()
	{
		return functionAsDesription;
	}
	
	public String getName()
	{
		return name;
	}
	
	public FunctionVariable getFunctionVariableByIndex(int index)
	{
		// Accepts 0 to length-1; any other index prints the bounds and throws
		// IllegalArgumentException.
		if(index>=0 && index<functionVariables.length) return functionVariables[index];
		else
		{
			System.out.println("getFunctionVariableByIndex gives index = "+index+ " functionArray.length = "+functionVariables.length);
			throw  new IllegalArgumentException("Function does not exist");
		}
	}
	
	public FunctionVariable[] getFunctionVariableArray()
	{
		return functionVariables;
	}
	
	public boolean getHasXAxisVar()
	{
		return hasXAxisVar;
	}
	
	public void setHasXAxisVar(boolean b)
	{
		hasXAxisVar=b;
	}
	
	public FunctionVariable getXAxisVar()
	{
		return xAxisFunctionVariable;
	}
	
	public void setXAxisVar(FunctionVariable b)
	{
		xAxisFunctionVariable=b;
	}
	
	public int getNumOffGraphVariables()
	{
		return numOffGraphVariables;
	}
	
	public boolean[] getIndicatorsOfOnGraphVariables()
	{
		return indicatorsOfOnGraphVariables;
	}
	
	
	public int getNumVariables()
	{
		if(functionVariables!=null) return functionVariables.length;
		else
		{
			System.out.println("getNumVariables gives  functionArray.length = null");
			throw  new IllegalArgumentException("functionArray.length = null");
		}
	}
	
	public String getImageResourceName()
	{
		return imageResourceName;
	}
	
	public void setKValue(double kVal)
	{
		k=kVal;
	}
	
	public void setlvValue(double lv)
	{
		lastValue=lv;
	}
	
	public void setFunctionXValue(double RWV)
	{
		// Index 0 is what the token "a" reads, so this sets a for the next evaluation.
		functionVariables[0].setFVValue(RWV);
	}
	
	public void setFunctionTimeVariableAsSeconds(double t)
	{
		timeAsSeconds=t;
	}
	
	//a method to make strings in a funtion string with the form exp(-cd) into exp(0.0-cd). Use this method in a functions constructor.
	public String adjustForPrefixs(String functionString)
	{
		
		String retVal=functionString;
		
		for(int i=0;i<functionString.length()-1;i++)
		{
			// Only a sign directly after '(' or '[' is rewritten. The operand ends at the first
			// character that is not a digit, '.', 't', 'a' or 'b'.
			if((functionString.charAt(i)=='(' || functionString.charAt(i)=='[') && 
					(functionString.charAt(i+1)=='+' || functionString.charAt(i+1)=='-'))
			{
				//we expect a numeric, variable or a reserved word to follow
				int endOfOperandIndex=0;
				
				//get to the operand
				for(int j=i+2;j<functionString.length();j ++)
				{if(Character.isDigit(functionString.charAt(j)) || functionString.charAt(j)=='.' || functionString.charAt(j)=='t'|| functionString.charAt(j)=='a'|| functionString.charAt(j)=='b')
				{
					 while(Character.isDigit(functionString.charAt(j+endOfOperandIndex))|| functionString.charAt(j+endOfOperandIndex)=='.'|| functionString.charAt(j+endOfOperandIndex)=='t'
							 || functionString.charAt(j+endOfOperandIndex)=='a'|| functionString.charAt(j+endOfOperandIndex)=='b' )
					{
						endOfOperandIndex++;
					}
				
					endOfOperandIndex+=j;
					break;
				}}
				// Example: "exp(-t)" has '(' at 3 and the scan stops at ')' at 6, giving "exp(" +
				// "(0.0" + "-t" + ")" + ")" = "exp((0.0-t))". The inserted "(0.0" keeps the same
				// bracket from matching again as the loop continues over the longer string.
				retVal = functionString.substring(0, i+1) + "(0.0" + functionString.substring(i+1, endOfOperandIndex) + ")" + functionString.substring(endOfOperandIndex, functionString.length());
				functionString = retVal;
			}
		}
		return retVal;
	}

	public double [][]performFFT(double  [] da, double sampleRateAsHz)
	{
		//pad the input up to the next power of two
		int powerToUse=2;
		// powerToUse starts at 2, so the padded length is at least 4, and 5 samples give 8 with
		// the extra slots left at 0.0. FastFourierTransformer needs a power-of-two length.
		while(Math.pow(2, powerToUse)<da.length)
		{
			powerToUse ++;
			Math.pow(2, powerToUse);
		}
			
		double[] daX = new  double[(int) Math.pow(2, powerToUse)];
		System.arraycopy(da, 0, daX, 0, da.length);
		FastFourierTransformer fft = new FastFourierTransformer(); 

		Complex[] ca = fft.transform(daX);

		// Keeps bins 1 to N/2-1, dropping DC and everything from Nyquist up; N=8 gives 3 rows.
		double[][] da2 = new double[ca.length / 2 - 1][2];
		
		double totalMagnitudes=0;
		
		/* Collapse it down into real numbers */
		setProgress(-1);
		// The -1 call just before clears indeterminate mode. Progress then restarts at 0 and
		// climbs per row to just under 100.
		setProgress(0);
		for (int i = 0; i < da2.length; i++) 
		{
	        /*
	         * ca is read from index i+1 because the DC element is not needed
	         */
			setProgress((int)(((double) i / (double)da2.length)*100));
			
			//in the complex plane the absolute value is r
	        da2[i][0] = Math.hypot(ca[i+1].getReal(), ca[i+1].getImaginary());
	        // The frequency of bin i+1 is (i+1)*rate/N: at 100 Hz with N=8 the rows give 12.5, 25
	        // and 37.5 Hz.
	        da2[i][1] = (i + 1)*(sampleRateAsHz/(ca.length));
	        //sum up the magnitudes; this discards information about phase.
	        //We will normalise this at the end of the loop.
	        totalMagnitudes+=da2[i][0];
        }
		
		//express as a percentage of total magnitude, which will be shown as a relative magnitude
		for (int i = 0; i < da2.length; i++) 
		{
			// Each magnitude becomes a percentage of the total, so the column sums to 100.
			// All-zero input makes totalMagnitudes 0 and every entry NaN.
			da2[i][0]=da2[i][0]/totalMagnitudes*100;
        }
		return da2;

	}

	
	/**
	 * Any exception in parsing or evaluation, including a null token or a null result, prints a
	 * stack trace and the name, then returns 0.
	 */
	public double evaluateFunction(int loggerADCResolution)
	{ 
	 try{	 
		 
		 if(fillingFirstTime){
	    OpStack myOpStack = new OpStack(  );            // Build a new stack object
	    storedArgumentsArray= new ArrayList<Token>();
		
	    // stringPointer counts the characters left to scan. Each token subtracts its name length,
	    // so a name must be exactly as long as the text it matched; "SIN" for "sin" keeps this.
	    int stringPointer= functionAsString.length(); //number of characters still to scan
	    
	    while( stringPointer>0)
	       {
		
		       String tokenSource=functionAsString.substring(functionAsString.length()-stringPointer);
		       
		       switch(tokenSource.charAt(0)){
		          case ' ':
		           	stringPointer --;
		           	break;
		           default:
		           	Token t=makeNextToken(tokenSource);
		           	stringPointer-=t.name.length();
		    	   switch(t.type)
		    		{
		    		case Token.ARG:storedArgumentsArray.add(t);break;
		    		case Token.DI: myOpStack.pushSpew(storedArgumentsArray, t); break;
		    		case Token.FUNC: myOpStack.pushSpew(storedArgumentsArray, t);break;
		    		case Token.OPEN: if(!myOpStack.empty() && ((Token)myOpStack.peek()).name=="FUNC")
		    			{
		    				myOpStack.pushSpew(storedArgumentsArray, t);
		    			}else myOpStack.push(t); break;
		    		// The close bracket pops every operator above the open bracket, since the open
		    		// bracket's priority 0 stops the pop. removeOCPair then drops both brackets,
		    		// so neither reaches the postfix list.
		    		case Token.CLOSE:myOpStack.pushSpew(storedArgumentsArray, t);myOpStack.removeOCPair(); break;
		    		}
		       }
	        }
   	 // Operators still on the stack are appended top first, which completes the postfix list.
   	 myOpStack.spew(storedArgumentsArray); 
   	 fillingFirstTime=false;
    }
	 //now use arraylist and  evaluate;
	 ArrayList<Token>argumentsArray=new ArrayList<Token>();
	 argumentsArray.addAll(storedArgumentsArray);
	 OpStack evalStack= new OpStack();
	 
   	 for(int i=0;i<argumentsArray.size();i++){
   		 Token t=argumentsArray.get(i);
   		 String result="";
   		 switch(t.type)
   		 {
   		 	case Token.ARG: result=evaluateARGS(t.name); break;
   		 	// The first pop is the right operand: for postfix 8 3 -, arg1 is "3" and arg2 is "8",
   		 	// giving 8-3 = 5.0.
   		 	case Token.DI:  result= evaluateDI(((Token)evalStack.pop()).name,
    		 			((Token)evalStack.pop()).name, t.name); break;
   		 	case Token.FUNC: result= evaluateFUNC(((Token)evalStack.pop()).name, t.name,loggerADCResolution); break;
    	 	}
   		 // Every step pushes its result as an ARG, so after the last token the top of the stack
   		 // holds the value of the whole formula.
   		 evalStack.push(new Token(result, Token.ARG, 5));
   		 
   	 }
   	 String popped=((Token)evalStack.pop()).name;
   	
   	Double holder=new Double(1);
   	 try
   	 {
   		 	// A final value that does not parse as a number returns 0 instead.
   		 	holder= Double.valueOf(popped);
   	 }catch (final NumberFormatException e) 
   	 {
   		 return 0;
   	 }
   	 return holder.doubleValue();
   
    
	 }catch(Exception e)
     { 
	e.printStackTrace();
    System.out.println("error was during this sensor " +name);
    return 0;
     }
  
	 }
	
	public void outputStackToScreen(Stack stack)
	{
		// Appends each token name, comma separated, to output and ends with a carriage return.
		output+= "\nStack has ";
		  
	    for(int j=0;j<stack.size();j++)
	     {
	      Token tp=(Token)stack.get(j);
	      output+= tp.name+", ";
	       }
		  
	    output+='\r';
	 
	    }
	
	public void outputToScreen(ArrayList out)
	{
		// Same layout as outputStackToScreen, for a token list.
		output+= "\nArrayList has ";
		  
	    for(int j=0;j<out.size();j++)
	     {
	      Token to=(Token)out.get(j);
	      output+= to.name+", ";
	       }
		  
	    output+='\r';
	 
	    }
	
	public String evaluateARGS(String op2)
	{	
		// Comparison is by reference, so only the literal names produced by makeNextToken match.
		// Numeric operands are built by concatenation and come back unchanged as their own text.
		String op=op2;
	
		if(op=="a")
				return  Double.valueOf(functionVariables[0].getFVValue()).toString();
		else if(op=="b")
			{
			output=output+"; F b = "+functionVariables[1].getFVValue();
			return  Double.valueOf(functionVariables[1].getFVValue()).toString();
			}
		else if(op=="c")
				return Double.valueOf(functionVariables[2].getFVValue()).toString();
		else if(op=="d")
				return Double.valueOf(functionVariables[3].getFVValue()).toString();
		else if(op=="k")
			return Double.valueOf(k).toString();
		else if(op=="t")
			return Double.valueOf(timeAsSeconds).toString();
		else if(op=="lt")
			return Double.valueOf(lastTime).toString();
		else if(op=="lv")
			return Double.valueOf(lastValue).toString();
		
		return op;
	}
	
	
	public String evaluateDI(String arg1, String arg2, String op)
	{	
		// arg1 is the right operand and arg2 the left, matching pop order; an unrecognised op
		// returns null.
		if(op=="^") {return String.valueOf(Math.pow(Double.parseDouble(arg2),Double.parseDouble(arg1))); }
		else if(op=="*") {return String.valueOf(Double.parseDouble(arg2)*Double.parseDouble(arg1));}
		else if(op=="/") {return String.valueOf(Double.parseDouble(arg2)/Double.parseDouble(arg1));}
		else if(op=="+") {return String.valueOf(Double.parseDouble(arg2)+Double.parseDouble(arg1));}
		else if(op=="-") {return String.valueOf(Double.parseDouble(arg2)-Double.parseDouble(arg1));}
		return null;
	}
	
	
	public String evaluateFUNC(String arg1, String func,int loggerADCResolution)
	{
		//the operator TC represents transform to centigrade; loggerADCResolution is not used.
		if(func=="TC") {return String.valueOf(Double.parseDouble(arg1)*10);}
	
		else if(func=="exp") {return String.valueOf(Math.exp(Double.parseDouble(arg1)));}
		else if(func=="SIN") {return String.valueOf(Math.sin(Double.parseDouble(arg1)));}
		else if(func=="COS") {return String.valueOf(Math.cos(Double.parseDouble(arg1)));}
		else if(func=="cosh") {return String.valueOf(Math.cosh(Double.parseDouble(arg1)));}
		else if(func=="SQRT"){return String.valueOf(Math.sqrt(Double.parseDouble(arg1)));}
		else if(func=="SQR"){return String.valueOf(Math.pow(Double.parseDouble(arg1), 2));}
		else if(func=="ln")  {return String.valueOf(Math.log(Double.parseDouble(arg1)));}
		else if(func=="log") {return String.valueOf(Math.log10(Double.parseDouble(arg1)));}
		else if(func=="log_e") {return String.valueOf(Math.log(Double.parseDouble(arg1)));}
		else if(func=="ABS") {return String.valueOf(Math.abs(Double.parseDouble(arg1)));}
		
		return null;
	}
 
	
	/**
	 * Matching is by prefix, so longer names are tested before single letters: "abs" before "a",
	 * "cosh" before "cos" before "c". Priorities feed pushSpew: FUNC 11, ^ 10, log 9, * and / 8, + and - 5,
	 * brackets 0 and 1.
	 */
	public Token makeNextToken(String input)
	{
		// '-' and '+' are always binary here, which is why adjustForPrefixs gives bracketed signs
		// a 0.0 left operand.
		if(input.startsWith("-"))
		return new Token("-", Token.DI ,5);
		else
		if(input.startsWith("+")) return new Token("+", Token.DI ,5);
		
		canBePrefix=false;
		if(input.startsWith("TC")) {return new Token("TC", Token.FUNC ,11);}
		else
		if(input.startsWith("exp")) {return new Token("exp", Token.FUNC ,11);}
		else
		if((input.startsWith("SIN")) |
				(input.startsWith("sin"))) 
			{return new Token("SIN", Token.FUNC ,11);}
		else
		if(input.startsWith("cosh")) {return new Token("cosh", Token.FUNC ,11);}
		else
		if(input.startsWith("COS") ||
				input.startsWith("cos") )
				{return new Token("COS", Token.FUNC ,11);}
		else
		if(input.startsWith("ABS") ||
			input.startsWith("abs") )
				{return new Token("ABS", Token.FUNC ,11);}
		else
		if(input.startsWith("SQRT")||input.startsWith("sqrt"))
					{return new Token("SQRT", Token.FUNC ,11);}
		else
		if(input.startsWith("SQR")||input.startsWith("sqr"))
					{return new Token("SQR", Token.FUNC ,11);}
		else
		if(input.startsWith("ln")) {return new Token("ln", Token.FUNC,11);}
		
		else
		if(input.startsWith("lt")) {return new Token("lt", Token.ARG ,5);}
		else
		if(input.startsWith("lv")) {return new Token("lv", Token.ARG ,5);}	
		else
		if(input.startsWith("log")) {return new Token("log", Token.FUNC,9);}
	
		else 
		if(input.startsWith("^")) {return new Token("^", Token.DI ,10);}
		else 
		if(input.startsWith("*")) {return new Token("*", Token.DI ,8);}
		else 
		if(input.startsWith("/")) {return new Token("/", Token.DI ,8);}
		else if(input.startsWith("a")) {return new Token("a", Token.ARG ,5);}
		else if(input.startsWith("b")) {return new Token("b", Token.ARG ,5);}
		else if(input.startsWith("c")) {return new Token("c", Token.ARG ,5);}
		else if(input.startsWith("d")) {return new Token("d", Token.ARG ,5);}
		else if(input.startsWith("k")) {return new Token("k", Token.ARG ,5);}
		else if(input.startsWith("t")) {return new Token("t", Token.ARG ,5);}
		else if(input.startsWith("[")) {canBePrefix=true;return new Token("[", Token.OPEN ,0);}
		else if(input.startsWith("]")) {return new Token("]", Token.CLOSE ,1);}
		else if(input.startsWith("(")) {canBePrefix=true;return new Token("(", Token.OPEN ,0);}
		else if(input.startsWith(")")) {return new Token(")", Token.CLOSE ,1);}
		
		else
		{
			//numeric operand
			for(int i=0;i<input.length();i++)
			{
				// Skips any characters before the first digit or '.', then collects the run of
				// digits and dots: "12.5*t" yields "12.5".
				if(Character.isDigit(input.charAt(i)) || input.charAt(i)=='.')
				{
					String operand="";
					while(i<input.length() && (Character.isDigit(input.charAt(i))||input.charAt(i)=='.'))
					{
						operand+=input.charAt(i);
						i++;
					}
					return new Token(operand, Token.ARG ,0);
				}	
			}
		}
		// Input with no known token and no digit gives null, which evaluateFunction's catch turns
		// into a result of 0.
		return null;
		
	}
	
	
	
	class OpStack extends Stack 
	   {
		private static final long serialVersionUID = 38L;
				  
		/**
		 * Returns true only when a CLOSE on top has an OPEN directly beneath, and pops both. A
		 * CLOSE with anything else beneath is popped alone.
		 */
		public boolean removeOCPair()
		{
		   if(this.empty()) {return false;}
		   Token tos=(Token)peek();    
		   if(tos.type!=Token.CLOSE) return false;
		   else
		   	   {
			   pop();
			   if(!empty())
			   	{
				   tos=(Token)peek();
				   if(tos.type==Token.OPEN)
					   {
					   pop();
					   return true;
					   }else return false;
			   	}
		   	   }	  
		   return false;
		}

		public void spew(ArrayList<Token> out)
		{
			  while(!this.empty())
			  {out.add((Token)pop());}	 
		}
		
		/**
		 * Pops while the top's priority is at least t's, so equal priorities run left to right:
		 * 8-3-2 becomes 8 3 - 2 -, which evaluates to 3. An OPEN on top, at priority 0, stops any
		 * operator with a positive priority.
		 */
		public void pushSpew(ArrayList<Token>out, Token t)
		{
			while(!this.empty() && ((Token)this.peek()).priority>=t.priority)
			{out.add((Token)pop());}
			this.push(t);
		} 
	}

	
	class Token
	  {
		/**
		 * One of the constants below; an ARG name holds either a variable name or a number's text.
		 */
		int type ;
  
		public static final int ARG = 0;
		public static final int OPEN=2;
		public static final int DI=3;
		public static final int CLOSE=5;
		public static final int FUNC=6;
		public static final int EMPTY=7;
	  
		int priority;
		String name;
	  
		public Token(String name, int type, int priority)
		  {
			this.priority=priority;
			this.type=type;
			this.name=name;
		  }
		}

	
	public void addVariableDataAtIndex(Double userInput, int functionVariableArrayIndex)
	{
		// Writes straight to the variable's value field; the index must be in range.
		functionVariables[functionVariableArrayIndex].value = userInput;
	}

	public void setK(double value)
	{	
		// Same effect as setKValue.
		k=value;
	
	}
}
