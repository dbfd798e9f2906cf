package uk.co.cyderix.data_management;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.imaging.jpeg.JpegSegmentReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifDirectory;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.ImageObserver;
import java.awt.image.renderable.ParameterBlock;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;

import javax.media.jai.JAI;
import javax.media.jai.OpImage;
import javax.media.jai.RenderedOp;

import uk.co.cyderix.utils.TimeConstants;

public class ImageObject implements TimeConstants, java.lang.Comparable,
    java.awt.image.ImageObserver {

    // Defaults
    private int       mMaxWidth          = 400;
    private int       mMaxWidthThumbnail = 150;
    
    private static final String JAI_STREAM_ACTION = "stream";
    private static final String JAI_SUBSAMPLE_AVERAGE_ACTION = "SubsampleAverage";
    private static final String JAI_ENCODE_FORMAT_JPEG = "JPEG";
    private static final String JAI_ENCODE_ACTION = "encode";
    private static final String JPEG_CONTENT_TYPE = "image/jpeg";

    // EXIF tag holding the embedded thumbnail data (0xF001)
    private static final int EXIF_TAG_THUMBNAIL_DATA = 61441;
    
    public File                 f;
    public File fileForKMZ = null;
    
    public long                time;

    // the adjusted time and date of the image. 
    public uk.co.cyderix.data_management.TimeDataType imageTimeAndDate;
    
    // the time difference between the camera and the GPS
    public long                timeDifferenceBetweenCameraandGarminIO;

    // the unadjusted (for the time difference) time and date of the image.
    public TimeDataType        rawImageTime;

    // stores the image
    public Image               thumbnailPicture;
    
    // path to the exif thumbnail
    public String smallThumbnailPath;
    public File fileForSmallThumbnail = null;
    
    // Path to the resized copy of the image used for KMZ output.
    public String              thumbnailPath;

    public String              path;
    public int                 photoWidth         = 180;

    public boolean             foundDate          = false;

    boolean                    debug              = false;

    Date                       dateHolder;

    public String              KMZthumbnailPath   = "null";

    public boolean             isUsedinKMZ        = false;

    public boolean             isReloaded         = false;

    long                       gft_time           = 0;

    Metadata                   metadata;

    Iterator                   directories;

    String                     getFileNameForDisplayResponse = null;

    int                        slashPlace;
    int                        dotPlace;

    public ImageObject() {
        super();
        foundDate = true;
    }

    /**
     * Extract the exif information that we are interested in from an
     * image file, and set up the ImageObject fields accordingly.
     * 
     * @param incomingFile
     */
    public ImageObject(File incomingFile) {
        // The chained constructor sets foundDate true, so it is cleared until an EXIF date is read.
        this();
        foundDate = false;

        f = incomingFile;
        
        try {
            metadata = JpegMetadataReader.extractMetadataFromJpegSegmentReader(new JpegSegmentReader(f));
        }
        catch (JpegProcessingException e) {
            System.out.println("JpegProcessingException ..." + e.getMessage());
        }

        imageTimeAndDate = new TimeDataType();

        path = f.getAbsolutePath();
        dotPlace = path.lastIndexOf(".");
        slashPlace = path.lastIndexOf(System.getProperty("file.separator"));
        // A name without an extension gives a thumbnail without one.
        if (dotPlace < slashPlace) dotPlace = path.length();
        // Example: "/photos/a.jpg" gives "/photos/JData3DThumbs/a_JD3_thumb.jpg". The path is
        // absolute, so it always holds a separator.
        thumbnailPath = path.substring(0, slashPlace) + System.getProperty("file.separator") + 
            "JData3DThumbs" + path.substring(slashPlace, dotPlace) + "_JD3_thumb" + 
            path.substring(dotPlace, path.length());
        
        File testName = new File(path.substring(0, slashPlace) + 
            System.getProperty("file.separator") + "JData3DThumbs");

        if (debug) {
            System.out.println("testName.getPath() = " + testName.getPath());
        }
        
        if (!testName.exists()) {
            testName.mkdir();
        }

        // setting file test to delete on exit.
        testName.deleteOnExit();

        findDate();

    }

    /**
     * Get the date and time an image was taken, extracting the relevant
     * info from the image's exif data. The pertinent exif 'keys' are
     * '36867' (DATETIME_ORIGINAL) and '306' (DATETIME)
     */
    public void findDate() {

        String errorsString = "";
        if (metadata == null) {
            return;
        }
        try {

            // Every directory is checked and later matches overwrite earlier ones. Within a single
            // directory, DATETIME_ORIGINAL wins over DATETIME.
            directories = metadata.getDirectoryIterator();

            while (directories.hasNext()) {

                Directory directory = (Directory) directories.next();

                if (directory.containsTag(ExifDirectory.TAG_DATETIME_ORIGINAL)) {

                    Date dateHolder = directory.getDate(
                        ExifDirectory.TAG_DATETIME_ORIGINAL);
                    rawImageTime = new TimeDataType(dateHolder); 

                    if (debug)
                        System.out.println("rawImageTime " + 
                            "from TAG_DATETIME_ORIGINAL" + rawImageTime.toString());

                    foundDate = true;
                }
                else if (directory.containsTag(ExifDirectory.TAG_DATETIME)) {
                    Date date = directory.getDate(ExifDirectory.TAG_DATETIME);
                    rawImageTime = new TimeDataType(date);
                    if (debug)
                        System.out.println("rawImageTime from " + 
                            "TAG_DATETIME" + rawImageTime.toString());

                    foundDate = true;
                }

                // collect any errors for the exception message
                if (directory.hasErrors()) {
                    Iterator errors = directory.getErrors();
                    while (errors.hasNext()) {
                        errorsString += errors.next() + ", ";
                    }
                }
            }
        }
        catch (MetadataException e) {
            System.out.println("MetadataException..." + e.getMessage()
                    + " exif errors =  " + errorsString);
        }
    }

    public void makeSmallThumbnail() {

        String errorsString = "";

        // The path is set even when no thumbnail is written, so getExifThumbnailPath can return a
        // path with no file behind it.
        smallThumbnailPath = this.path.substring(0, slashPlace) + 
            System.getProperty("file.separator") + 
            "JData3DThumbs" + this.path.substring(slashPlace, dotPlace) + 
            "_JD3_Smallthumb" + this.path.substring(dotPlace,path.length());

        if (debug) {
            System.out.println("Writing before smallThumbnailPath..path = " +
                smallThumbnailPath);
        }

        if (metadata == null) {
            return;
        }
        try {

            directories = metadata.getDirectoryIterator();

            while (directories.hasNext()) {

                Directory directory = (Directory) directories.next();

                Directory exifdirectory = null;

                // This assumes any directory holding the thumbnail tag is an ExifDirectory; any
                // other directory type makes the cast throw.
                if (directory.containsTag(EXIF_TAG_THUMBNAIL_DATA)) {

                    exifdirectory = (ExifDirectory) directory;

                    if (((ExifDirectory) exifdirectory).containsThumbnail()) {
                        if (debug) 
                            System.out.println("Writing before " + 
                                "smallThumbnailPath..path = " + smallThumbnailPath);

                        ((ExifDirectory) exifdirectory).writeThumbnail(
                            smallThumbnailPath);

                        if (debug) System.out.println("Writing after " +
                            "smallThumbnailPath...");

                        fileForSmallThumbnail = new File(smallThumbnailPath);

                        fileForSmallThumbnail.deleteOnExit();
                    }
                    else {
                        if (debug) System.out.println(
                            "No thumbnail data exists in this image " + this.path);
                        // Leaving this null makes every later getExifThumbnailPath call try again.
                        fileForSmallThumbnail = null;
                    }

                }

                // print any errors to standard out
                if (directory.hasErrors()) {
                    Iterator errors = directory.getErrors();
                    while (errors.hasNext()) {
                        System.out.println("ERROR: " + errors.next());
                    }
                }
            }
        }
        catch (IOException e) {
            System.out.println("IOException ..." + e.getMessage());
        }
        catch (MetadataException e) {
            System.out.println("MetadataException..." + e.getMessage()
                    + " exif errors =  " + errorsString);
        }

    }

    /**
     * Creates a JPEG copy of the input file resized by JAI, marked to be
     * deleted on exit.
     *
     * @param
     *            inputFile
     * @param
     *            outputPath
     * @param
     *            width
     * @return resizedImageFile
     */
    public File makeThumbs(File inputFile, String outputPath, int width) {
        if (debug)
            System.out.println("Entering makeThumbs.");

        // If an IOException happens before this is assigned, the method returns null.
        File outputFile = null;
        InputStream is = null;
        OutputStream os = null;
        
        try {
            
            is = new FileInputStream(inputFile);
            int available = is.available();
            byte[] ba = new byte[available];
            is.read(ba);
            is.close();
            ByteArrayInputStream imageInputStream = new ByteArrayInputStream(ba);

            // Create a loadstream from the inputstream to initiate the image
            // operation
            SeekableStream seekableImageStream = SeekableStream
                    .wrapInputStream(imageInputStream, true);

            RenderedOp originalImage = JAI.create(JAI_STREAM_ACTION, seekableImageStream);
            
            ((OpImage) originalImage.getRendering()).setTileCache(null);

            int origImageWidth = originalImage.getWidth();

            // set the scaling ratio to keep aspect ratio. Only change
            // if image width is greater than configured wanted width
            // if width = 0 then make no change.
            double scale = 1.0;
                if (width > 0 && origImageWidth > width) {
                    scale = (double) width / originalImage.getWidth();
                }

            ParameterBlock paramBlock = new ParameterBlock();
            paramBlock.addSource(originalImage);
            paramBlock.add(scale);
            paramBlock.add(scale);
            paramBlock.add(0.0);
            paramBlock.add(0.0);

            RenderingHints qualityHints = new RenderingHints(
                RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);

            RenderedOp resizedImage = JAI.create(JAI_SUBSAMPLE_AVERAGE_ACTION, 
                paramBlock, qualityHints);

            // The JPEG is encoded into memory first, and the output file is only opened once
            // encoding has finished.
            ByteArrayOutputStream encoderOutputStream = new ByteArrayOutputStream();
            JAI.create(JAI_ENCODE_ACTION, resizedImage, encoderOutputStream, 
                JAI_ENCODE_FORMAT_JPEG, null);

            encoderOutputStream.toByteArray();

            outputFile = new File(outputPath);
            // setting file test to delete on exit.
            outputFile.deleteOnExit();
            os = new FileOutputStream(outputFile);
            // WRITE A FILE
            encoderOutputStream.writeTo(os);
            os.close();
            
        }
        catch (IOException e) {
            System.out.println("IOException making jpeg " + e.getMessage());
        }
        finally {
            try {
                if (is != null) is.close();
            }
            catch (IOException e) {
            }
            try {
                if (os != null) os.close();
            }
            catch (IOException e) {
            }
        }
        
        return outputFile;
    }

    /**
     * Marks whether this image is used in KMZ output, creating the
     * resized copy if needed.
     *
     * @param used
     */
    public void setUsedInKMZOutput(boolean used) {
        if (debug)
            System.out.println("setUsedInKMZOutput for " + thumbnailPath + " to " + used);

        isUsedinKMZ = used;

        // Create the resized files at this usage in a KMZ creation
        if (isUsedinKMZ && fileForKMZ == null) {
            fileForKMZ = makeThumbs(f, thumbnailPath, mMaxWidth);
        }
    }

    /**
     * @return boolean isUsedInKmzOutput
     */
    public boolean getUsedInKMZOutput() {
        return isUsedinKMZ;
    }

    /**
     * Returning true asks to keep receiving image updates.
     */
    public boolean imageUpdate(Image img, int infoflags, int x, int y,
            int width, int height) {
        return true;
    }

    public void setTimeAndDate() {

        // After this method, imageTimeAndDate holds an adjusted copy of rawImageTime.
        TimeDataType t = rawImageTime == null ? null
            : new TimeDataType(new Date(rawImageTime.date.getTime()));
        
        if (debug) {
            System.out.println("ImageObject setTimeAndDate()");
        }

        if (t != null) {
            if (debug) {
                System.out.println("imageTimeAndDate before @ " + t.toString());
                }

            t.resetDateBackWards(timeDifferenceBetweenCameraandGarminIO);
            imageTimeAndDate = t;

            if (debug) {
                System.out.println("imageTimeAndDate after @ " + imageTimeAndDate.toString());
            }
        }
    }

    /**
     * Sets the time difference between the camera and the GPS used by
     * setTimeAndDate().
     * 
     * @param l
     *            time difference
     */
    public void setTimeDifferenceBetweenCameraandGarminIO(long l) {
        this.timeDifferenceBetweenCameraandGarminIO = l;
    }

    /**
     * get the File Name of the image
     * 
     * @return
     */
    public String getFileName() {
        // Example: "/photos/a.jpg" gives "a.jpg". A path without a separator is returned whole.
        path = f.getPath();
        int backslashPlace = path.lastIndexOf(System.getProperty("file.separator"));
        String newFilename = path.substring(backslashPlace + 1, path.length());

        if (debug)
            System.out.println("getFileName() in ImageObject returns " + newFilename);

        return newFilename;
    }

    /**
     * get the File Name of the image, for a document using a KMZ
     * 
     */
    public String getFileNameForKMZ() {

        // Make the thumbs only when needed and when file does not exist.
        if (fileForKMZ == null) {
            this.fileForKMZ = makeThumbs(f, thumbnailPath, mMaxWidth);
        }

        if (fileForKMZ == null) {
            return null;
        }

        int backslashPlace = fileForKMZ.getPath().lastIndexOf(System.getProperty("file.separator"));
        String newFilename = fileForKMZ.getPath().substring(backslashPlace + 1,
            fileForKMZ.getPath().length());

        if (debug)
            System.out.println("getFileNameForKMZ in ImageObject returns " + newFilename);

        return newFilename;
    }

    public String getExifThumbnailPath() {
        if (debug) {
            System.out.println("ImageObject getExifThumbnailPath()");
        }

        if (fileForSmallThumbnail == null) {
            makeSmallThumbnail();
        }

        return this.smallThumbnailPath;
    }

    /**
     * Sorts images by adjusted date, oldest first. Both objects need imageTimeAndDate set, which
     * the no-argument constructor does not do.
     */
    public int compareTo(Object o) {
        ImageObject io = (ImageObject) o;

        if (io.imageTimeAndDate.date.before(this.imageTimeAndDate.date))
            return 1;

        if (io.imageTimeAndDate.date.after(this.imageTimeAndDate.date))
            return -1;

        return 0;
    }

}
