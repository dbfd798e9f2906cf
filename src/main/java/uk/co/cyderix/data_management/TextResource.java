/*
 * Builds a table of display strings, textholder[row][column], from one of two sources. With a
 * stream, the constructor sets up a StreamTokenizer over a marked buffer. loadText then reads the
 * stream twice: first to count rows and columns, then, after rewinding to the mark, to fill the
 * table with rows chosen by each entry's leading number. Without a stream, the strings come from a
 * ResourceBundle for JDisc.userLocale, in numeric key order, and are topped up from the base
 * bundle when there are too few. getJDiscText then returns the string at the given row and the
 * languageID column.
 */
package uk.co.cyderix.data_management;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.SortedSet;
import java.util.TreeSet;

import uk.co.cyderix.absensors.SensorResourceException;
import uk.co.cyderix.logbookGraphing.JDisc;

public class TextResource {

  public StreamTokenizer stokenizer;
  public BufferedReader sbuffer;
  public int language;
  public String[] languages; // store here the available languages
  /**
   * Rows are entries; the column is picked by languageID.
   */
  public String[][] textholder;
  public int numberOfRows = 0, numberOfColumns = 0;
  /**
   * Stays null in a bundle-built instance, and getJDiscText checks it for that reason.
   */
  FileInputStream f;

  private long serialVersionUID = 2;
  private int languageID = 0;

  ResourceBundle messages;

  public TextResource(FileInputStream fileStream)
      throws SensorResourceException {
    f = fileStream;
    try {
      // Buffer and mark share the same size so the whole text can be counted and then re-read
      // after reset; a longer stream invalidates the mark and reset fails.
      sbuffer = new BufferedReader(new InputStreamReader(f), 1000000);
      sbuffer.mark(1000000);
      stokenizer = new StreamTokenizer(sbuffer);
      stokenizer.slashSlashComments(true);
      // Line ends come back as TT_EOL, which is how the end of each entry is found.
      stokenizer.eolIsSignificant(true);
      stokenizer.ordinaryChar('\''); // apostrophes are handled as separate tokens
      stokenizer.ordinaryChar('`');
      stokenizer.ordinaryChar('/'); // a single slash is returned as a token, // still starts a comment
    } catch (Exception e) {
      throw new SensorResourceException("Couldn't create Text Resource");
    }
    if(f != null)      
    	loadText();
  }

  /**
   * Builds a one-column table from resource bundles instead of a stream.
   */
  public TextResource() throws SensorResourceException {
    //Number of columns not used here
    //  create language arrays  
    numberOfRows = 0;
    messages = ResourceBundle.getBundle(
        "uk.co.cyderix.logbookGraphing.resources.LogbookGraphingText",
        JDisc.userLocale);
    messages.toString();
    // Keys sort as numbers, not strings, so "10" comes after "9"; a key that isn't an int makes
    // the comparator throw NumberFormatException.
    SortedSet<String> theKeys = new TreeSet<String>(new
        Comparator<String>() {
      public int compare(String number1, String number2) {
        return Integer.parseInt(number1) - Integer.parseInt(number2);
      }
    }
    );
    theKeys.addAll(messages.keySet());
    numberOfRows = messages.keySet().size();
    System.out.println("A numberOfRows = " + numberOfRows +
                       " numberOfRowsRequired =" +
                       JDisc.numberOfRowsRequired + " JDisc.userLocale " +
                       JDisc.userLocale.toString() +
                       " messages bundle locale " +
                       messages.getLocale().toString());
    // Sized to the required count, so the bundle must not hold more keys than
    // JDisc.numberOfRowsRequired.
    textholder = new String[JDisc.numberOfRowsRequired][1];
    int counter = 0;
    // Rows follow key order, not key value: keys 1, 2 and 5 fill rows 0, 1 and 2.
    for (String key : theKeys) {
      textholder[counter][0] = messages.getString(key);
      counter++;
    }

    // if mixed language were returned,  get the defaults now, starting where you left off
    if (numberOfRows < JDisc.numberOfRowsRequired) {
      // Loaded without a locale argument, so the lookup uses the default locale.
      ResourceBundle defaultBundle = ResourceBundle.getBundle(
          "uk.co.cyderix.logbookGraphing.resources.LogbookGraphingText");
      theKeys = new TreeSet<String>(new
                                    Comparator<String>() {
        public int compare(String number1, String number2) {
          return Integer.parseInt(number1) - Integer.parseInt(number2);
        }
      }
      );
      theKeys.addAll(defaultBundle.keySet());
      numberOfRows = defaultBundle.keySet().size();
      // Keeps the localised rows, then rebuilds the table at the base bundle's size.
      String[][] localisedText = textholder;
      textholder = new String[numberOfRows][1];
      int counter2 = 0;
      for (String key : theKeys) {
        // Example: with 40 localised rows and 50 base keys, rows 0 to 39 keep the localised text
        // and rows 40 to 49 take base strings in sorted order.
        if (counter2 >= counter) {
          textholder[counter2][0] = defaultBundle.getString(key);
        } else {
          // keep the entries already read from the localised bundle
          textholder[counter2][0] = localisedText[counter2][0];
        }
        counter2++;
      }

      // updated number of rows
      numberOfRows = counter2;
      System.out.println("B numberOfRows = " + numberOfRows +
                         " numberOfRowsRequired =" +
                         JDisc.numberOfRowsRequired + " JDisc.userLocale " +
                         JDisc.userLocale.toString() +
                         " defaultBundle locale " +
                         defaultBundle.getLocale().toString());
    }
    System.out.println("C numberOfRows = " + numberOfRows +
                       " numberOfRowsRequired =" +
                       JDisc.numberOfRowsRequired);
  }

  public String getJDiscText(int textId) {
    // Returns the placeholder only when neither a bundle nor a stream was set.
    if (messages == null && f == null) {
      return "TF error";
    }
    // A bundle-built table has one column, so there any languageID other than 0 is out of range.
    return textholder[textId][languageID];
  }

  public void setLanguageID(int incomingValue) {
    languageID = incomingValue;
  }

  public int getLanguageID() {
    return languageID;
  }

  public void setNumberOfColumns(int incomingValue) {
    numberOfColumns = incomingValue;
  }

  public int getNumberOfColumns() {
    return numberOfColumns;
  }

  /**
   * Must run on a freshly marked buffer: it counts on the first pass and fills on the second.
   */
  public void loadText() throws SensorResourceException {
    //  create language arrays
    language = languageID;
    String s1 = new String();
    String s2 = new String();

    try {
      int token;
      // find the number of text words
      do {
        token = stokenizer.nextToken();
        // Only lines that start with a number count as entries; other tokens are skipped.
        if (token == StreamTokenizer.TT_NUMBER) { //this is the identifying number
          numberOfRows++;
          do { //again to end of line
            token = stokenizer.nextToken();
            // first line count the number of words separated by commas after the number
            if (numberOfRows == 1 && stokenizer.ttype == ',') {
              numberOfColumns++;
            }
          } while (token != stokenizer.TT_EOL &&
                   token != stokenizer.TT_EOF);
        }
      } while (token != stokenizer.TT_EOF);
      // Row count is the number of entries, but each row index is the entry's own number, so
      // entries must be numbered from 0 to numberOfRows - 1.
      textholder = new String[numberOfRows][numberOfColumns];

      // Rewinds to the mark so that the second pass reads from the start.
      sbuffer.reset();
      // put text into array
      int rowNumber = 0;
      int columnNumber = 0;
      boolean escapeChar = false;
      String holder = "";
      do {
        columnNumber = 0;
        token = stokenizer.nextToken();
        if (token == StreamTokenizer.TT_NUMBER) { //this is the identifying number
          rowNumber = (int)stokenizer.nval;
          // Skips the token after the number, which is expected to be the comma that opens the
          // first column.
          token = stokenizer.nextToken();
          boolean firstWord = true;
          boolean newColumn = true;
          do { //again to end of line
            token = stokenizer.nextToken();
            if(stokenizer.ttype == '/' && !escapeChar) // a slash stops the comma from splitting the column
            {
            	// The escape lasts for one token: the next token is appended even if it is a
            	// comma.
            	escapeChar = true;
            	continue;
            }

            if (stokenizer.ttype != ',' || escapeChar) {
              // End of line or file closes the current column, so the last column needs no
              // trailing comma.
              if (token == stokenizer.TT_EOL || token == stokenizer.TT_EOF) {
                textholder[rowNumber][columnNumber] = holder;
                columnNumber++;
                holder = "";
                firstWord = true;
              } else {
                String toAdd;
                // Apostrophes are ordinary characters, so each one arrives as its own token.
                if (stokenizer.ttype == '\'') {
                  toAdd = "'";
                } else if (stokenizer.ttype == StreamTokenizer.TT_NUMBER) {
                  double n = stokenizer.nval;
                  // The tokenizer parses numbers as doubles; whole ones print without a fraction,
                  // so 3.0 gives "3" and 2.5 stays "2.5".
                  toAdd = n == (long) n ? Long.toString((long) n) : Double.toString(n);
                } else if (stokenizer.sval == null) {
                  // Other ordinary characters carry no sval and are kept as that single character.
                  toAdd = String.valueOf((char) stokenizer.ttype);
                } else {
                  toAdd = stokenizer.sval;

                }
                // Words are rejoined with single spaces, so the original spacing is not kept.
                if (firstWord) {
                  holder = toAdd;
                  firstWord = false;
                } else {
                  // An apostrophe is appended with no space before it.
                  if (stokenizer.ttype != '\'') {
                    holder = holder + " ";
                  }
                  holder = holder + toAdd;
                  if (stokenizer.ttype == '\'') {
                    firstWord = true;
                  }
                }
              }
            } else {
              // A comma that isn't escaped closes the current column and starts the next one.
              textholder[rowNumber][columnNumber] = holder;
              columnNumber++;
              holder = "";
              firstWord = true;
            }
            // Clears the escape after one token, so a slash protects only the token right after
            // it.
            escapeChar = false;
          } while (token !=
                   stokenizer.TT_EOL && token != stokenizer.TT_EOF);

        }
      } while (token != stokenizer.TT_EOF);
    } catch (IOException e) {
      // Read errors, including a failed reset, are printed and then rethrown as
      // SensorResourceException.
      System.out.println("Couldn't read text data " + e.getMessage());
      throw new SensorResourceException();
    }
  }
}
