/*
 * Holds the shared images and text tables in static fields. loadImages loads one batch of images
 * per call, chosen by loadStep, and a successful call adds 5 to loadStep. GameView's frame task
 * calls it on every frame, so loading is spread over the frames that pass while loadStep goes from
 * 0 to 100. After that, no case matches and each call does nothing. The title image has its own
 * load and release pair.
 */
package Tarot;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Assets
{

    /**
     * The constructor has an empty body, so creating an instance, as AppController does, sets
     * nothing beyond the static field initializers.
     */
    public Assets()
    {
    }

    public static final void loadTitleImage()
    {
        try
        {
            // On an IOException the stack trace is printed and titleImage keeps its previous
            // value.
            titleImage = Image.createImage("/IP4U.png");
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
    }

    public static void loadImages()
    {
        try
        {
            // Each case loads its batch before adding 5 to loadStep. If createImage throws, the
            // addition is skipped and the same case runs again on the next call, reloading any
            // images it had already set.
            switch(loadStep)
            {
            case 0:
                // The file number is the index plus one, so the three slots get font1.png,
                // font2.png and font3.png.
                for(int i = 0; i < fontImages.length; i++)
                    fontImages[i] = Image.createImage("/font" + (i + 1) + ".png");

                loadStep += 5;
                break;

            case 5:
                goldStars = Image.createImage("/stars_gold.png");
                blueStars = Image.createImage("/stars_blue.png");
                backgroundImage = Image.createImage("/background.png");
                loadStep += 5;
                break;

            case 10:
                iconImages[0] = Image.createImage("/icons_1.png");
                iconImages[1] = Image.createImage("/icons_2.png");
                iconImages[2] = Image.createImage("/icons_3.png");
                loadStep += 5;
                break;

            case 15:
                Image.createImage("/game_title.png");
                arrowsImage = Image.createImage("/fleches.png");
                loadStep += 5;
                break;

            // Steps 20, 40, 50, 65 and 85 load nothing and only move the counter on.
            case 20:
                loadStep += 5;
                break;

            case 25:
                animeCardImage = Image.createImage("/anime_card.png");
                loadStep += 5;
                break;

            case 30:
                textBackground = Image.createImage("/background_text.png");
                summaryImage = Image.createImage("/summary.png");
                loadStep += 5;
                break;

            case 35:
                scrollImage = Image.createImage("/scroll.png");
                loadStep += 5;
                break;

            case 40:
                loadStep += 5;
                break;

            case 45:
                fingerImage = Image.createImage("/finger.png");
                cardsImage = Image.createImage("/cards.png");
                loadStep += 5;
                break;

            case 50:
                loadStep += 5;
                break;

            case 55:
                splashImage = Image.createImage("/splashscreen.png");
                loadStep += 5;
                break;

            case 60:
                Image.createImage("/right_corner.png");
                Image.createImage("/left_corner.png");
                loadStep += 5;
                break;

            case 65:
                loadStep += 5;
                break;

            case 70:
                pentacleImage = Image.createImage("/pentacle.png");
                selectionImage = Image.createImage("/selection.png");
                loadStep += 5;
                break;

            case 75:
                // The card pictures are spread over steps 75, 80, 90 and 95 at five per step,
                // filling indices 0 to 19 from 01.png to 20.png in order.
                cardPictures[0] = Image.createImage("/01.png");
                cardPictures[1] = Image.createImage("/02.png");
                cardPictures[2] = Image.createImage("/03.png");
                cardPictures[3] = Image.createImage("/04.png");
                cardPictures[4] = Image.createImage("/05.png");
                loadStep += 5;
                break;

            case 80:
                cardPictures[5] = Image.createImage("/06.png");
                cardPictures[6] = Image.createImage("/07.png");
                cardPictures[7] = Image.createImage("/08.png");
                cardPictures[8] = Image.createImage("/09.png");
                cardPictures[9] = Image.createImage("/10.png");
                loadStep += 5;
                break;

            case 85:
                loadStep += 5;
                break;

            case 90:
                cardPictures[10] = Image.createImage("/11.png");
                cardPictures[11] = Image.createImage("/12.png");
                cardPictures[12] = Image.createImage("/13.png");
                cardPictures[13] = Image.createImage("/14.png");
                cardPictures[14] = Image.createImage("/15.png");
                loadStep += 5;
                break;

            case 95:
                cardPictures[15] = Image.createImage("/16.png");
                cardPictures[16] = Image.createImage("/17.png");
                cardPictures[17] = Image.createImage("/18.png");
                cardPictures[18] = Image.createImage("/19.png");
                cardPictures[19] = Image.createImage("/20.png");
                loadStep += 5;
                break;
            }
        }
        catch(IOException ioexception) { }
    }

    /**
     * Drops the title image reference, then calls DrawUtil.collectGarbage.
     */
    public static final void releaseTitleImage()
    {
        titleImage = null;
        DrawUtil.collectGarbage();
    }

    public static String aboutPages[][];
    public static String infoPages[][];
    public static String creditsPages[][];
    public static String spreadPages[][];
    public static String extraPages[][];
    public static String texts[][];
    public static String rulesPages[][];
    public static String cardNames[][];
    public static String noticePages[][];
    public static String warningPages[][];
    public static String alertPages[][];
    public static String languageFooters[];
    public static String loadingLines[];
    /**
     * Progress counter for loadImages. It starts at 0, moves in steps of 5 and stops matching any
     * case once it reaches 100.
     */
    public static int loadStep = 0;
    public static String pauseMessage[] = {
        "GAME INTERRUPTED,", "PRESS 5 TO RESUME", ""
    };
    public static Image iconImages[] = new Image[3];
    /**
     * Twenty slots, filled five at a time by steps 75 to 95 of loadImages.
     */
    public static Image cardPictures[] = new Image[20];
    public static Image extraImages[];
    public static Image goldStars;
    public static Image blueStars;
    public static Image selectionImage;
    public static Image backgroundImage;
    public static Image splashImage;
    public static Image summaryImage;
    public static Image titleImage;
    public static Image fingerImage;
    public static Image cardsImage;
    public static Image textBackground;
    public static Image scrollImage;
    public static Image pentacleImage;
    public static Image animeCardImage;
    public static Image arrowsImage;
    /**
     * Three slots, filled by step 0 of loadImages.
     */
    public static Image fontImages[] = new Image[3];
    public static int loadIndex = 0;
    public static int stepSize = 5;

}
