package org.apache.cassandra.cql3;

import com.datastax.bdp.db.backups.SchemaElement;
import com.datastax.bdp.db.backups.statements.AlterBackupConfigStatement;
import com.datastax.bdp.db.backups.statements.AlterStoreStatement;
import com.datastax.bdp.db.backups.statements.BackupConfigProperties;
import com.datastax.bdp.db.backups.statements.CancelBackupStatement;
import com.datastax.bdp.db.backups.statements.CancelRestoreStatement;
import com.datastax.bdp.db.backups.statements.CleanBackupsStatement;
import com.datastax.bdp.db.backups.statements.CreateBackupConfigStatement;
import com.datastax.bdp.db.backups.statements.CreateBackupStoreStatement;
import com.datastax.bdp.db.backups.statements.DropBackupConfigStatement;
import com.datastax.bdp.db.backups.statements.DropBackupStoreStatement;
import com.datastax.bdp.db.backups.statements.ListBackupConfigurationsStatement;
import com.datastax.bdp.db.backups.statements.ListBackupStoresStatement;
import com.datastax.bdp.db.backups.statements.ListBackupsStatement;
import com.datastax.bdp.db.backups.statements.RestoreBackupStatement;
import com.datastax.bdp.db.backups.statements.RunBackupStatement;
import com.datastax.bdp.db.backups.statements.StoreProperties;
import com.datastax.bdp.db.backups.statements.VerifyBackupStoreStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.antlr.runtime.BaseRecognizer;
import org.antlr.runtime.BitSet;
import org.antlr.runtime.DFA;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;

public class Cql_BackupsParser extends Parser {
    public static final int EOF=-1;
    public static final int T__219=219;
    public static final int T__220=220;
    public static final int T__221=221;
    public static final int T__222=222;
    public static final int T__223=223;
    public static final int T__224=224;
    public static final int T__225=225;
    public static final int T__226=226;
    public static final int T__227=227;
    public static final int T__228=228;
    public static final int T__229=229;
    public static final int T__230=230;
    public static final int T__231=231;
    public static final int T__232=232;
    public static final int T__233=233;
    public static final int T__234=234;
    public static final int T__235=235;
    public static final int T__236=236;
    public static final int T__237=237;
    public static final int T__238=238;
    public static final int T__239=239;
    public static final int T__240=240;
    public static final int T__241=241;
    public static final int T__242=242;
    public static final int A=4;
    public static final int B=5;
    public static final int BACKUP_ID=6;
    public static final int BACKUP_ID_SUFFIX=7;
    public static final int BOOLEAN=8;
    public static final int C=9;
    public static final int COMMENT=10;
    public static final int D=11;
    public static final int DIGIT=12;
    public static final int DURATION=13;
    public static final int DURATION_UNIT=14;
    public static final int E=15;
    public static final int EMPTY_QUOTED_NAME=16;
    public static final int EXPONENT=17;
    public static final int F=18;
    public static final int FLOAT=19;
    public static final int G=20;
    public static final int H=21;
    public static final int HEX=22;
    public static final int HEXNUMBER=23;
    public static final int I=24;
    public static final int IDENT=25;
    public static final int INTEGER=26;
    public static final int J=27;
    public static final int K=28;
    public static final int K_ADD=29;
    public static final int K_AGGREGATE=30;
    public static final int K_ALL=31;
    public static final int K_ALLOW=32;
    public static final int K_ALTER=33;
    public static final int K_AND=34;
    public static final int K_APPLY=35;
    public static final int K_AS=36;
    public static final int K_ASC=37;
    public static final int K_ASCII=38;
    public static final int K_AUTHORIZE=39;
    public static final int K_BACKUP=40;
    public static final int K_BACKUPS=41;
    public static final int K_BATCH=42;
    public static final int K_BEGIN=43;
    public static final int K_BIGINT=44;
    public static final int K_BLOB=45;
    public static final int K_BOOLEAN=46;
    public static final int K_BY=47;
    public static final int K_CALLED=48;
    public static final int K_CANCEL=49;
    public static final int K_CAST=50;
    public static final int K_CLEAN=51;
    public static final int K_CLUSTERING=52;
    public static final int K_COLUMN=53;
    public static final int K_COMPACT=54;
    public static final int K_CONFIGURATION=55;
    public static final int K_CONFIGURATIONS=56;
    public static final int K_CONTAINS=57;
    public static final int K_COUNT=58;
    public static final int K_COUNTER=59;
    public static final int K_CREATE=60;
    public static final int K_CUSTOM=61;
    public static final int K_DATE=62;
    public static final int K_DECIMAL=63;
    public static final int K_DEFAULT=64;
    public static final int K_DELETE=65;
    public static final int K_DESC=66;
    public static final int K_DESCRIBE=67;
    public static final int K_DESTINATION=68;
    public static final int K_DESTINATIONS=69;
    public static final int K_DETERMINISTIC=70;
    public static final int K_DISTINCT=71;
    public static final int K_DOUBLE=72;
    public static final int K_DROP=73;
    public static final int K_DROPPED=74;
    public static final int K_DURATION=75;
    public static final int K_EDGE=76;
    public static final int K_ENTRIES=77;
    public static final int K_EXECUTE=78;
    public static final int K_EXISTS=79;
    public static final int K_FILTERING=80;
    public static final int K_FINALFUNC=81;
    public static final int K_FLOAT=82;
    public static final int K_FOR=83;
    public static final int K_FORCE=84;
    public static final int K_FROM=85;
    public static final int K_FROZEN=86;
    public static final int K_FULL=87;
    public static final int K_FUNCTION=88;
    public static final int K_FUNCTIONS=89;
    public static final int K_GRANT=90;
    public static final int K_GROUP=91;
    public static final int K_HASHED=92;
    public static final int K_IF=93;
    public static final int K_IN=94;
    public static final int K_INDEX=95;
    public static final int K_INET=96;
    public static final int K_INITCOND=97;
    public static final int K_INPUT=98;
    public static final int K_INSERT=99;
    public static final int K_INT=100;
    public static final int K_INTO=101;
    public static final int K_IS=102;
    public static final int K_JSON=103;
    public static final int K_KEY=104;
    public static final int K_KEYS=105;
    public static final int K_KEYSPACE=106;
    public static final int K_KEYSPACES=107;
    public static final int K_LABEL=108;
    public static final int K_LANGUAGE=109;
    public static final int K_LIKE=110;
    public static final int K_LIMIT=111;
    public static final int K_LIST=112;
    public static final int K_LOGIN=113;
    public static final int K_MAP=114;
    public static final int K_MATERIALIZED=115;
    public static final int K_MBEAN=116;
    public static final int K_MBEANS=117;
    public static final int K_MODIFY=118;
    public static final int K_MONOTONIC=119;
    public static final int K_NEGATIVE_INFINITY=120;
    public static final int K_NEGATIVE_NAN=121;
    public static final int K_NODE=122;
    public static final int K_NOLOGIN=123;
    public static final int K_NORECURSIVE=124;
    public static final int K_NOSUPERUSER=125;
    public static final int K_NOT=126;
    public static final int K_NULL=127;
    public static final int K_OF=128;
    public static final int K_ON=129;
    public static final int K_OPTIONS=130;
    public static final int K_OR=131;
    public static final int K_ORDER=132;
    public static final int K_PARTITION=133;
    public static final int K_PASSWORD=134;
    public static final int K_PER=135;
    public static final int K_PERMISSION=136;
    public static final int K_PERMISSIONS=137;
    public static final int K_POSITIVE_INFINITY=138;
    public static final int K_POSITIVE_NAN=139;
    public static final int K_PRIMARY=140;
    public static final int K_RECORD=141;
    public static final int K_RENAME=142;
    public static final int K_REPLACE=143;
    public static final int K_RESOURCE=144;
    public static final int K_RESTORE=145;
    public static final int K_RESTRICT=146;
    public static final int K_RETURNS=147;
    public static final int K_REVOKE=148;
    public static final int K_ROLE=149;
    public static final int K_ROLES=150;
    public static final int K_RUN=151;
    public static final int K_SELECT=152;
    public static final int K_SET=153;
    public static final int K_SFUNC=154;
    public static final int K_SMALLINT=155;
    public static final int K_STATIC=156;
    public static final int K_STORAGE=157;
    public static final int K_STORE=158;
    public static final int K_STORES=159;
    public static final int K_STYPE=160;
    public static final int K_SUPERUSER=161;
    public static final int K_TABLE=162;
    public static final int K_TABLES=163;
    public static final int K_TARGET=164;
    public static final int K_TEXT=165;
    public static final int K_TIME=166;
    public static final int K_TIMESTAMP=167;
    public static final int K_TIMEUUID=168;
    public static final int K_TINYINT=169;
    public static final int K_TO=170;
    public static final int K_TOKEN=171;
    public static final int K_TRIGGER=172;
    public static final int K_TRUNCATE=173;
    public static final int K_TTL=174;
    public static final int K_TUPLE=175;
    public static final int K_TYPE=176;
    public static final int K_UNLOGGED=177;
    public static final int K_UNRESTRICT=178;
    public static final int K_UNSET=179;
    public static final int K_UPDATE=180;
    public static final int K_USE=181;
    public static final int K_USER=182;
    public static final int K_USERS=183;
    public static final int K_USING=184;
    public static final int K_UUID=185;
    public static final int K_VALUES=186;
    public static final int K_VARCHAR=187;
    public static final int K_VARINT=188;
    public static final int K_VERIFY=189;
    public static final int K_VERTEX=190;
    public static final int K_VIEW=191;
    public static final int K_WHERE=192;
    public static final int K_WITH=193;
    public static final int K_WITHOUT=194;
    public static final int K_WRITETIME=195;
    public static final int L=196;
    public static final int LETTER=197;
    public static final int M=198;
    public static final int MULTILINE_COMMENT=199;
    public static final int N=200;
    public static final int O=201;
    public static final int P=202;
    public static final int Q=203;
    public static final int QMARK=204;
    public static final int QUOTED_NAME=205;
    public static final int R=206;
    public static final int RANGE=207;
    public static final int S=208;
    public static final int STRING_LITERAL=209;
    public static final int T=210;
    public static final int U=211;
    public static final int UUID=212;
    public static final int V=213;
    public static final int W=214;
    public static final int WS=215;
    public static final int X=216;
    public static final int Y=217;
    public static final int Z=218;

    // delegates
    public CqlParser gCql;
    public CqlParser gParent;


    public Cql_BackupsParser(TokenStream input, CqlParser gCql) {
        this(input, new RecognizerSharedState(), gCql);
    }
    public Cql_BackupsParser(TokenStream input, RecognizerSharedState state, CqlParser gCql) {
        super(input, state);
        this.gCql = gCql;
        gParent = gCql;
    }

    // packed prediction tables for the backupsStatement decision
    protected DFA1 dfa1 = new DFA1(this);
    static final String DFA1_eotS =
        "\u008b\uffff";
    static final String DFA1_eofS =
        "\u008b\uffff";
    static final String DFA1_minS =
        "\u0001!\u0003(\u0002\uffff\u0001(\u0001\u0091\u0001\u0019\u0001(\u0001\uffff\u00017\u00018\u0001\uffff\u00027\u001aU\n\uffff\u0002\u0019\u0001(4U\u0001\u0006\u0001\u0019\u001cU\u0002\uffff";
    static final String DFA1_maxS =
        "\u0001\u00bd\u0001(\u0001)\u0001(\u0002\uffff\u0001(\u0001\u0091\u0001\u00cd\u0001\u0091\u0001\uffff\u0001\u009e\u0001\u009f\u0001\uffff\u0002\u009e\u001a\u00e4\n\uffff\u0002\u00cd\u0001(\u001a\u00e1\u001a\u00e4\u0001\u00cc\u0001\u00cd\u0002\u00b8\u001a\u00e1\u0002\uffff";
    static final String DFA1_acceptS =
        "\u0004\uffff\u0001\u0007\u0001\b\u0004\uffff\u0001\u0010\u0002\uffff\u0001\r\u001c\uffff\u0001\u000e\u0001\u000f\u0001\u0001\u0001\u0002\u0001\u0003\u0001\u0004\u0001\u0005\u0001\u0006\u0001\t\u0001\nU\uffff\u0001\u000b\u0001\f";
    static final String DFA1_specialS =
        "\u008b\uffff}>";
    static final String[] DFA1_transitionS = {
            "\u0001\u0006\u000f\uffff\u0001\t\u0001\uffff\u0001\n\b\uffff\u0001\u0001\f\uffff\u0001\u0003\n\uffff\u0001\u0007\u001b\uffff\u0001\u0002 \uffff\u0001\b\u0005\uffff\u0001\u0005%\uffff\u0001\u0004",
            "\u0001\u000b",
            "\u0001\f\u0001\r",
            "\u0001\u000e",
            "",
            "",
            "\u0001\u000f",
            "\u0001\b",
            "\u0001\u0010\u0004\uffff\u0002\u0012\u0004\uffff\u0001\u0012\u0001\uffff\u0001\u0013\u0002\uffff\u0001\u0012\u0002\uffff\u0001\u0014\u0001\u0015\u0001\u0016\u0001\uffff\u0002\u0012\u0001(\u0007\u0012\u0001(\u0001\u0017\u0001\uffff\u0001\u0012\u0001&\u0001\u0018\u0004\uffff\u0003\u0012\u0001(\u0001\u0019\u0001\uffff\u0001\u0012\u0001\u001a\u0001\u0012\u0002\uffff\u0003\u0012\u0001\u001b\u0001\uffff\u0001\u0012\u0001\uffff\u0001\u0012\u0001\uffff\u0002\u0012\u0001\uffff\u0002\u0012\u0003\uffff\u0001\u001c\u0002\u0012\u0001\uffff\u0001\u001d\u0002\uffff\u0002(\u0001\u0012\u0001\uffff\u0004\u0012\u0001\uffff\u0003\u0012\u0004\uffff\u0001\u0012\u0002\uffff\u0002\u0012\u0001\uffff\u0001\u0012\u0004\uffff\u0001\u0012\u0002\uffff\u0005\u0012\u0003\uffff\u0001\u0012\u0002\uffff\u0002\u0012\u0001\uffff\u0001\u0012\u0001\uffff\u0003\u0012\u0002\uffff\u0001\u0012\u0001\u001e\u0003\u0012\u0001\uffff\u0002\u0012\u0001\uffff\u0002\u0012\u0001\u001f\u0001'\u0001 \u0001%\u0001!\u0002\uffff\u0001\u0012\u0001\uffff\u0001(\u0002\u0012\u0005\uffff\u0002\u0012\u0001\uffff\u0001\"\u0001\u0012\u0001#\u0001$\u0002\u0012\u0003\uffff\u0001\u0012\u0001(\b\uffff\u0001)\u0001\u0011",
            "\u0001*h\uffff\u0001+",
            "",
            "\u0001,f\uffff\u0001-",
            "\u0001.f\uffff\u0001/",
            "",
            "\u00010f\uffff\u00011",
            "\u00013f\uffff\u00012",
            "\u00016\u008b\uffff\u00015\u0002\uffff\u00014", "\u00016\u008b\uffff\u00015\u0002\uffff\u00014",
            "\u00016\u008b\uffff\u00015\u0002\uffff\u00014", "\u00016\u008b\uffff\u00015\u0002\uffff\u00014",
            "\u00016\u008b\uffff\u00015\u0002\uffff\u00014", "\u00016\u008b\uffff\u00015\u0002\uffff\u00014",
            "\u00016\u008b\uffff\u00015\u0002\uffff\u00014", "\u00016\u008b\uffff\u00015\u0002\uffff\u00014",
            "\u00016\u008b\uffff\u00015\u0002\uffff\u00014", "\u00016\u008b\uffff\u00015\u0002\uffff\u00014",
            "\u00016\u008b\uffff\u00015\u0002\uffff\u00014", "\u00016\u008b\uffff\u00015\u0002\uffff\u00014",
            "\u00016\u008b\uffff\u00015\u0002\uffff\u00014", "\u00016\u008b\uffff\u00015\u0002\uffff\u00014",
            "\u00016\u008b\uffff\u00015\u0002\uffff\u00014", "\u00016\u008b\uffff\u00015\u0002\uffff\u00014",
            "\u00016\u008b\uffff\u00015\u0002\uffff\u00014", "\u00016\u008b\uffff\u00015\u0002\uffff\u00014",
            "\u00016\u008b\uffff\u00015\u0002\uffff\u00014", "\u00016\u008b\uffff\u00015\u0002\uffff\u00014",
            "\u00016\u008b\uffff\u00015\u0002\uffff\u00014", "\u00016\u008b\uffff\u00015\u0002\uffff\u00014",
            "\u00016\u008b\uffff\u00015\u0002\uffff\u00014", "\u00016\u008b\uffff\u00015\u0002\uffff\u00014",
            "\u00016\u008b\uffff\u00015\u0002\uffff\u00014", "\u00016\u008b\uffff\u00015\u0002\uffff\u00014",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "\u00017\u0004\uffff\u00029\u0004\uffff\u00019\u0001\uffff\u0001:\u0002\uffff\u00019\u0002\uffff\u0001;\u0001<\u0001=\u0001\uffff\u00029\u0001O\u00079\u0001O\u0001>\u0001\uffff\u00019\u0001M\u0001?\u0004\uffff\u00039\u0001O\u0001@\u0001\uffff\u00019\u0001A\u00019\u0002\uffff\u00039\u0001B\u0001\uffff\u00019\u0001\uffff\u00019\u0001\uffff\u00029\u0001\uffff\u00029\u0003\uffff\u0001C\u00029\u0001\uffff\u0001D\u0002\uffff\u0002O\u00019\u0001\uffff\u00049\u0001\uffff\u00039\u0004\uffff\u00019\u0002\uffff\u00029\u0001\uffff\u00019\u0004\uffff\u00019\u0002\uffff\u00059\u0003\uffff\u00019\u0002\uffff\u00029\u0001\uffff\u00019\u0001\uffff\u00039\u0002\uffff\u00019\u0001E\u00039\u0001\uffff\u00029\u0001\uffff\u00029\u0001F\u0001N\u0001G\u0001L\u0001H\u0002\uffff\u00019\u0001\uffff\u0001O\u00029\u0005\uffff\u00029\u0001\uffff\u0001I\u00019\u0001J\u0001K\u00029\u0003\uffff\u00019\u0001O\b\uffff\u0001P\u00018",
            "\u0001Q\u0004\uffff\u0002S\u0004\uffff\u0001S\u0001\uffff\u0001T\u0002\uffff\u0001S\u0002\uffff\u0001U\u0001V\u0001W\u0001\uffff\u0002S\u0001i\u0007S\u0001i\u0001X\u0001\uffff\u0001S\u0001g\u0001Y\u0004\uffff\u0003S\u0001i\u0001Z\u0001\uffff\u0001S\u0001[\u0001S\u0002\uffff\u0003S\u0001\\\u0001\uffff\u0001S\u0001\uffff\u0001S\u0001\uffff\u0002S\u0001\uffff\u0002S\u0003\uffff\u0001]\u0002S\u0001\uffff\u0001^\u0002\uffff\u0002i\u0001S\u0001\uffff\u0004S\u0001\uffff\u0003S\u0004\uffff\u0001S\u0002\uffff\u0002S\u0001\uffff\u0001S\u0004\uffff\u0001S\u0002\uffff\u0005S\u0003\uffff\u0001S\u0002\uffff\u0002S\u0001\uffff\u0001S\u0001\uffff\u0003S\u0002\uffff\u0001S\u0001_\u0003S\u0001\uffff\u0002S\u0001\uffff\u0002S\u0001`\u0001h\u0001a\u0001f\u0001b\u0002\uffff\u0001S\u0001\uffff\u0001i\u0002S\u0005\uffff\u0002S\u0001\uffff\u0001c\u0001S\u0001d\u0001e\u0002S\u0003\uffff\u0001S\u0001i\b\uffff\u0001j\u0001R",
            "\u0001k",
            "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015",
            "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015",
            "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015",
            "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015",
            "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015",
            "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015",
            "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015",
            "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015",
            "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015",
            "\u00016\u008b\uffff\u00015\u0002\uffff\u0001l", "\u00016\u008b\uffff\u00015\u0002\uffff\u0001l",
            "\u00016\u008b\uffff\u00015\u0002\uffff\u0001l", "\u00016\u008b\uffff\u00015\u0002\uffff\u0001l",
            "\u00016\u008b\uffff\u00015\u0002\uffff\u0001l", "\u00016\u008b\uffff\u00015\u0002\uffff\u0001l",
            "\u00016\u008b\uffff\u00015\u0002\uffff\u0001l", "\u00016\u008b\uffff\u00015\u0002\uffff\u0001l",
            "\u00016\u008b\uffff\u00015\u0002\uffff\u0001l", "\u00016\u008b\uffff\u00015\u0002\uffff\u0001l",
            "\u00016\u008b\uffff\u00015\u0002\uffff\u0001l", "\u00016\u008b\uffff\u00015\u0002\uffff\u0001l",
            "\u00016\u008b\uffff\u00015\u0002\uffff\u0001l", "\u00016\u008b\uffff\u00015\u0002\uffff\u0001l",
            "\u00016\u008b\uffff\u00015\u0002\uffff\u0001l", "\u00016\u008b\uffff\u00015\u0002\uffff\u0001l",
            "\u00016\u008b\uffff\u00015\u0002\uffff\u0001l", "\u00016\u008b\uffff\u00015\u0002\uffff\u0001l",
            "\u00016\u008b\uffff\u00015\u0002\uffff\u0001l", "\u00016\u008b\uffff\u00015\u0002\uffff\u0001l",
            "\u00016\u008b\uffff\u00015\u0002\uffff\u0001l", "\u00016\u008b\uffff\u00015\u0002\uffff\u0001l",
            "\u00016\u008b\uffff\u00015\u0002\uffff\u0001l", "\u00016\u008b\uffff\u00015\u0002\uffff\u0001l",
            "\u00016\u008b\uffff\u00015\u0002\uffff\u0001l", "\u00016\u008b\uffff\u00015\u0002\uffff\u0001l",
            "\u0001m\u00c5\uffff\u0001n",
            "\u0001o\u0004\uffff\u0002q\u0004\uffff\u0001q\u0001\uffff\u0001r\u0002\uffff\u0001q\u0002\uffff\u0001s\u0001t\u0001u\u0001\uffff\u0002q\u0001\u0087\u0007q\u0001\u0087\u0001v\u0001\uffff\u0001q\u0001\u0085\u0001w\u0004\uffff\u0003q\u0001\u0087\u0001x\u0001\uffff\u0001q\u0001y\u0001q\u0002\uffff\u0003q\u0001z\u0001\uffff\u0001q\u0001\uffff\u0001q\u0001\uffff\u0002q\u0001\uffff\u0002q\u0003\uffff\u0001{\u0002q\u0001\uffff\u0001|\u0002\uffff\u0002\u0087\u0001q\u0001\uffff\u0004q\u0001\uffff\u0003q\u0004\uffff\u0001q\u0002\uffff\u0002q\u0001\uffff\u0001q\u0004\uffff\u0001q\u0002\uffff\u0005q\u0003\uffff\u0001q\u0002\uffff\u0002q\u0001\uffff\u0001q\u0001\uffff\u0003q\u0002\uffff\u0001q\u0001}\u0003q\u0001\uffff\u0002q\u0001\uffff\u0002q\u0001~\u0001\u0086\u0001\u007f\u0001\u0084\u0001\u0080\u0002\uffff\u0001q\u0001\uffff\u0001\u0087\u0002q\u0005\uffff\u0002q\u0001\uffff\u0001\u0081\u0001q\u0001\u0082\u0001\u0083\u0002q\u0003\uffff\u0001q\u0001\u0087\b\uffff\u0001\u0088\u0001p",
            "\u0001\u0089b\uffff\u0001\u008a",
            "\u0001\u0089b\uffff\u0001\u008a",
            "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015",
            "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015",
            "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015",
            "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015",
            "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015",
            "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015",
            "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015",
            "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015",
            "\u00016\u008b\uffff\u00015", "\u00016\u008b\uffff\u00015",
            "",
            ""
    };

    static final short[] DFA1_eot = DFA.unpackEncodedString(DFA1_eotS);
    static final short[] DFA1_eof = DFA.unpackEncodedString(DFA1_eofS);
    static final char[] DFA1_min = DFA.unpackEncodedStringToUnsignedChars(DFA1_minS);
    static final char[] DFA1_max = DFA.unpackEncodedStringToUnsignedChars(DFA1_maxS);
    static final short[] DFA1_accept = DFA.unpackEncodedString(DFA1_acceptS);
    static final short[] DFA1_special = DFA.unpackEncodedString(DFA1_specialS);
    static final short[][] DFA1_transition;

    static {
        int numStates = DFA1_transitionS.length;
        DFA1_transition = new short[numStates][];
        for (int i=0; i<numStates; i++) {
            DFA1_transition[i] = DFA.unpackEncodedString(DFA1_transitionS[i]);
        }
    }

    protected class DFA1 extends DFA {

        public DFA1(BaseRecognizer recognizer) {
            this.recognizer = recognizer;
            this.decisionNumber = 1;
            this.eot = DFA1_eot;
            this.eof = DFA1_eof;
            this.min = DFA1_min;
            this.max = DFA1_max;
            this.accept = DFA1_accept;
            this.special = DFA1_special;
            this.transition = DFA1_transition;
        }
        public String getDescription() {
            return "36:1: backupsStatement returns [CQLStatement.Raw stmt] : (st1= createBackupConfigStatement |st2= createBackupStoreStatement |st3= listBackupConfigurationsStatement |st4= listBackupStoresStatement |st5= dropBackupConfigStatement |st6= dropBackupStoreStatement |st7= verifyBackupStoreStatement |st8= runBackupStatement |st9= alterBackupStoreStatement |st10= alterBackupConfigStatement |st11= restoreBackupStatement |st12= restoreFromStoreBackupStatement |st13= listBackupsStatement |st14= cancelBackupStatement |st15= cancelRestoreStatement |st16= cleanBackupsStatement );";
        }
    }



    private ErrorListener errorListener;

    public void addErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    protected void addRecognitionError(String msg) {
        if (errorListener != null) {
            errorListener.syntaxError(this, msg);
            errorListener.throwFirstSyntaxError();
        }
    }

    // $ANTLR start "alterBackupConfigStatement"
    public final AlterBackupConfigStatement alterBackupConfigStatement() throws RecognitionException {
        AlterBackupConfigStatement stmt = null;


        String name =null;
        String n =null;

        try {
            {
            match(input,K_ALTER,FOLLOW_K_ALTER_in_alterBackupConfigStatement718); 
            match(input,K_BACKUP,FOLLOW_K_BACKUP_in_alterBackupConfigStatement720); 
            match(input,K_CONFIGURATION,FOLLOW_K_CONFIGURATION_in_alterBackupConfigStatement722); 
            pushFollow(FOLLOW_backupConfigName_in_alterBackupConfigStatement732);
            name=backupConfigName();

            state._fsp--;


            int alt6=3;
            switch ( input.LA(1) ) {
            case K_ADD:
                {
                alt6=1;
                }
                break;
            case K_DROP:
                {
                alt6=2;
                }
                break;
            case K_WITH:
                {
                alt6=3;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 6, 0, input);

                throw nvae;

            }

            switch (alt6) {
                case 1 :
                    {
                    match(input,K_ADD,FOLLOW_K_ADD_in_alterBackupConfigStatement742); 
                    match(input,K_STORE,FOLLOW_K_STORE_in_alterBackupConfigStatement745); 
                    pushFollow(FOLLOW_backupStoreName_in_alterBackupConfigStatement749);
                    n=backupStoreName();

                    state._fsp--;


                    stmt = AlterBackupConfigStatement.addStoreStatement(name, n);

                    }
                    break;
                case 2 :
                    {
                    match(input,K_DROP,FOLLOW_K_DROP_in_alterBackupConfigStatement761); 
                    match(input,K_STORE,FOLLOW_K_STORE_in_alterBackupConfigStatement763); 
                    pushFollow(FOLLOW_backupStoreName_in_alterBackupConfigStatement767);
                    n=backupStoreName();

                    state._fsp--;


                    stmt = AlterBackupConfigStatement.dropStoreStatement(name, n);

                    }
                    break;
                case 3 :
                    {
                    match(input,K_WITH,FOLLOW_K_WITH_in_alterBackupConfigStatement779); 

                                BackupConfigProperties properties = new BackupConfigProperties();
                            
                    pushFollow(FOLLOW_properties_in_alterBackupConfigStatement783);
                    gCql.properties(properties);

                    state._fsp--;


                    stmt = AlterBackupConfigStatement.alterPropertiesStatement(name, properties);

                    }
                    break;

            }


            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return stmt;
    }
    // $ANTLR end "alterBackupConfigStatement"



    // $ANTLR start "alterBackupStoreStatement"
    public final AlterStoreStatement alterBackupStoreStatement() throws RecognitionException {
        AlterStoreStatement stmt = null;


        String name =null;
         StoreProperties properties = new StoreProperties(); 
        try {
            {
            match(input,K_ALTER,FOLLOW_K_ALTER_in_alterBackupStoreStatement824); 
            match(input,K_BACKUP,FOLLOW_K_BACKUP_in_alterBackupStoreStatement826); 
            match(input,K_STORE,FOLLOW_K_STORE_in_alterBackupStoreStatement828); 
            pushFollow(FOLLOW_backupStoreName_in_alterBackupStoreStatement838);
            name=backupStoreName();

            state._fsp--;


            match(input,K_WITH,FOLLOW_K_WITH_in_alterBackupStoreStatement846); 
            pushFollow(FOLLOW_properties_in_alterBackupStoreStatement848);
            gCql.properties(properties);

            state._fsp--;


            stmt = new AlterStoreStatement(name, properties);

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return stmt;
    }
    // $ANTLR end "alterBackupStoreStatement"



    // $ANTLR start "backupConfigName"
    public final String backupConfigName() throws RecognitionException {
        String name = null;


        Token t=null;
        String k =null;

        try {
            int alt17=3;
            switch ( input.LA(1) ) {
            case IDENT:
                {
                alt17=1;
                }
                break;
            case K_AGGREGATE:
            case K_ALL:
            case K_AS:
            case K_ASCII:
            case K_BACKUPS:
            case K_BIGINT:
            case K_BLOB:
            case K_BOOLEAN:
            case K_CALLED:
            case K_CANCEL:
            case K_CAST:
            case K_CLEAN:
            case K_CLUSTERING:
            case K_COLUMN:
            case K_COMPACT:
            case K_CONFIGURATION:
            case K_CONFIGURATIONS:
            case K_CONTAINS:
            case K_COUNT:
            case K_COUNTER:
            case K_CUSTOM:
            case K_DATE:
            case K_DECIMAL:
            case K_DESTINATION:
            case K_DESTINATIONS:
            case K_DETERMINISTIC:
            case K_DISTINCT:
            case K_DOUBLE:
            case K_DROPPED:
            case K_DURATION:
            case K_EDGE:
            case K_EXISTS:
            case K_FILTERING:
            case K_FINALFUNC:
            case K_FLOAT:
            case K_FORCE:
            case K_FROZEN:
            case K_FUNCTION:
            case K_FUNCTIONS:
            case K_GROUP:
            case K_HASHED:
            case K_INET:
            case K_INITCOND:
            case K_INPUT:
            case K_INT:
            case K_JSON:
            case K_KEY:
            case K_KEYS:
            case K_KEYSPACES:
            case K_LABEL:
            case K_LANGUAGE:
            case K_LIKE:
            case K_LIST:
            case K_LOGIN:
            case K_MAP:
            case K_MONOTONIC:
            case K_NODE:
            case K_NOLOGIN:
            case K_NOSUPERUSER:
            case K_OPTIONS:
            case K_PARTITION:
            case K_PASSWORD:
            case K_PER:
            case K_PERMISSION:
            case K_PERMISSIONS:
            case K_RECORD:
            case K_RESOURCE:
            case K_RESTORE:
            case K_RETURNS:
            case K_ROLE:
            case K_ROLES:
            case K_RUN:
            case K_SFUNC:
            case K_SMALLINT:
            case K_STATIC:
            case K_STORAGE:
            case K_STORE:
            case K_STYPE:
            case K_SUPERUSER:
            case K_TABLES:
            case K_TARGET:
            case K_TEXT:
            case K_TIME:
            case K_TIMESTAMP:
            case K_TIMEUUID:
            case K_TINYINT:
            case K_TRIGGER:
            case K_TTL:
            case K_TUPLE:
            case K_TYPE:
            case K_USER:
            case K_USERS:
            case K_UUID:
            case K_VALUES:
            case K_VARCHAR:
            case K_VARINT:
            case K_VERIFY:
            case K_VERTEX:
            case K_WITHOUT:
            case K_WRITETIME:
                {
                alt17=2;
                }
                break;
            case QMARK:
                {
                alt17=3;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 17, 0, input);

                throw nvae;

            }

            switch (alt17) {
                case 1 :
                    {
                    t=(Token)match(input,IDENT,FOLLOW_IDENT_in_backupConfigName1485); 

                                name = (t!=null?t.getText():null).toLowerCase(Locale.US);
                            
                    }
                    break;
                case 2 :
                    {
                    pushFollow(FOLLOW_unreserved_keyword_in_backupConfigName1510);
                    k=gCql.unreserved_keyword();

                    state._fsp--;


                     name = k.toLowerCase(Locale.US); 

                    }
                    break;
                case 3 :
                    {
                    match(input,QMARK,FOLLOW_QMARK_in_backupConfigName1520); 

                                addRecognitionError("Bind variables cannot be used for backup configuration names");
                            
                    }
                    break;

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return name;
    }
    // $ANTLR end "backupConfigName"



    // $ANTLR start "backupID"
    public final String backupID() throws RecognitionException {
        String name = null;


        Token id=null;

        try {
            int alt18=2;
            int LA18_0 = input.LA(1);

            if ( (LA18_0==BACKUP_ID) ) {
                alt18=1;
            }
            else if ( (LA18_0==QMARK) ) {
                alt18=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 18, 0, input);

                throw nvae;

            }
            switch (alt18) {
                case 1 :
                    {
                    id=(Token)match(input,BACKUP_ID,FOLLOW_BACKUP_ID_in_backupID1545); 

                                name = id != null ? id.getText() : null;
                            
                    }
                    break;
                case 2 :
                    {
                    match(input,QMARK,FOLLOW_QMARK_in_backupID1557); 

                                addRecognitionError("Bind variables cannot be used for backup configuration names");
                            
                    }
                    break;

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return name;
    }
    // $ANTLR end "backupID"



    // $ANTLR start "backupStoreName"
    public final String backupStoreName() throws RecognitionException {
        String name = null;


        Token t=null;
        String k =null;

        try {
            int alt20=3;
            switch ( input.LA(1) ) {
            case IDENT:
                {
                alt20=1;
                }
                break;
            case K_AGGREGATE:
            case K_ALL:
            case K_AS:
            case K_ASCII:
            case K_BACKUPS:
            case K_BIGINT:
            case K_BLOB:
            case K_BOOLEAN:
            case K_CALLED:
            case K_CANCEL:
            case K_CAST:
            case K_CLEAN:
            case K_CLUSTERING:
            case K_COLUMN:
            case K_COMPACT:
            case K_CONFIGURATION:
            case K_CONFIGURATIONS:
            case K_CONTAINS:
            case K_COUNT:
            case K_COUNTER:
            case K_CUSTOM:
            case K_DATE:
            case K_DECIMAL:
            case K_DESTINATION:
            case K_DESTINATIONS:
            case K_DETERMINISTIC:
            case K_DISTINCT:
            case K_DOUBLE:
            case K_DROPPED:
            case K_DURATION:
            case K_EDGE:
            case K_EXISTS:
            case K_FILTERING:
            case K_FINALFUNC:
            case K_FLOAT:
            case K_FORCE:
            case K_FROZEN:
            case K_FUNCTION:
            case K_FUNCTIONS:
            case K_GROUP:
            case K_HASHED:
            case K_INET:
            case K_INITCOND:
            case K_INPUT:
            case K_INT:
            case K_JSON:
            case K_KEY:
            case K_KEYS:
            case K_KEYSPACES:
            case K_LABEL:
            case K_LANGUAGE:
            case K_LIKE:
            case K_LIST:
            case K_LOGIN:
            case K_MAP:
            case K_MONOTONIC:
            case K_NODE:
            case K_NOLOGIN:
            case K_NOSUPERUSER:
            case K_OPTIONS:
            case K_PARTITION:
            case K_PASSWORD:
            case K_PER:
            case K_PERMISSION:
            case K_PERMISSIONS:
            case K_RECORD:
            case K_RESOURCE:
            case K_RESTORE:
            case K_RETURNS:
            case K_ROLE:
            case K_ROLES:
            case K_RUN:
            case K_SFUNC:
            case K_SMALLINT:
            case K_STATIC:
            case K_STORAGE:
            case K_STORE:
            case K_STYPE:
            case K_SUPERUSER:
            case K_TABLES:
            case K_TARGET:
            case K_TEXT:
            case K_TIME:
            case K_TIMESTAMP:
            case K_TIMEUUID:
            case K_TINYINT:
            case K_TRIGGER:
            case K_TTL:
            case K_TUPLE:
            case K_TYPE:
            case K_USER:
            case K_USERS:
            case K_UUID:
            case K_VALUES:
            case K_VARCHAR:
            case K_VARINT:
            case K_VERIFY:
            case K_VERTEX:
            case K_WITHOUT:
            case K_WRITETIME:
                {
                alt20=2;
                }
                break;
            case QMARK:
                {
                alt20=3;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 20, 0, input);

                throw nvae;

            }

            switch (alt20) {
                case 1 :
                    {
                    t=(Token)match(input,IDENT,FOLLOW_IDENT_in_backupStoreName1636); 

                                name = (t!=null?t.getText():null).toLowerCase(Locale.US);
                            
                    }
                    break;
                case 2 :
                    {
                    pushFollow(FOLLOW_unreserved_keyword_in_backupStoreName1661);
                    k=gCql.unreserved_keyword();

                    state._fsp--;


                     name = k.toLowerCase(Locale.US); 

                    }
                    break;
                case 3 :
                    {
                    match(input,QMARK,FOLLOW_QMARK_in_backupStoreName1671); 

                                addRecognitionError("Bind variables cannot be used for backup store names");
                            
                    }
                    break;

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return name;
    }
    // $ANTLR end "backupStoreName"



    // $ANTLR start "backupStoreNames"
    public final List<String> backupStoreNames() throws RecognitionException {
        List<String> storeNames = null;


         storeNames = new ArrayList<String>(); 
        String s1 =null;

        String sn =null;

        try {
            {
            pushFollow(FOLLOW_backupStoreName_in_backupStoreNames1599);
            s1=backupStoreName();

            state._fsp--;


             storeNames.add(s1); 

            // further store names, separated by ','
            loop19:
            do {
                int alt19=2;
                int LA19_0 = input.LA(1);

                if ( (LA19_0==225) ) {
                    alt19=1;
                }


                switch (alt19) {
            	case 1 :
            	    {
            	    match(input,225,FOLLOW_225_in_backupStoreNames1605); 

            	    pushFollow(FOLLOW_backupStoreName_in_backupStoreNames1609);
            	    sn=backupStoreName();

            	    state._fsp--;


            	     storeNames.add(sn); 

            	    }
            	    break;

            	default :
            	    break loop19;
                }
            } while (true);


            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return storeNames;
    }
    // $ANTLR end "backupStoreNames"



    // $ANTLR start "backupsStatement"
    public final CQLStatement.Raw backupsStatement() throws RecognitionException {
        CQLStatement.Raw stmt = null;


        CreateBackupConfigStatement st1 =null;

        CreateBackupStoreStatement st2 =null;

        ListBackupConfigurationsStatement st3 =null;

        ListBackupStoresStatement st4 =null;

        DropBackupConfigStatement st5 =null;

        DropBackupStoreStatement st6 =null;

        VerifyBackupStoreStatement st7 =null;

        RunBackupStatement st8 =null;

        AlterStoreStatement st9 =null;

        AlterBackupConfigStatement st10 =null;

        RestoreBackupStatement st11 =null;

        RestoreBackupStatement st12 =null;

        ListBackupsStatement st13 =null;

        CancelBackupStatement st14 =null;

        CancelRestoreStatement st15 =null;

        CleanBackupsStatement st16 =null;


        try {
            int alt1=16;
            alt1 = dfa1.predict(input);
            switch (alt1) {
                case 1 :
                    {
                    pushFollow(FOLLOW_createBackupConfigStatement_in_backupsStatement44);
                    st1=createBackupConfigStatement();

                    state._fsp--;


                    stmt = st1;

                    }
                    break;
                case 2 :
                    {
                    pushFollow(FOLLOW_createBackupStoreStatement_in_backupsStatement66);
                    st2=createBackupStoreStatement();

                    state._fsp--;


                    stmt = st2;

                    }
                    break;
                case 3 :
                    {
                    pushFollow(FOLLOW_listBackupConfigurationsStatement_in_backupsStatement89);
                    st3=listBackupConfigurationsStatement();

                    state._fsp--;


                    stmt = st3;

                    }
                    break;
                case 4 :
                    {
                    pushFollow(FOLLOW_listBackupStoresStatement_in_backupsStatement105);
                    st4=listBackupStoresStatement();

                    state._fsp--;


                    stmt = st4;

                    }
                    break;
                case 5 :
                    {
                    pushFollow(FOLLOW_dropBackupConfigStatement_in_backupsStatement129);
                    st5=dropBackupConfigStatement();

                    state._fsp--;


                    stmt = st5;

                    }
                    break;
                case 6 :
                    {
                    pushFollow(FOLLOW_dropBackupStoreStatement_in_backupsStatement153);
                    st6=dropBackupStoreStatement();

                    state._fsp--;


                    stmt = st6;

                    }
                    break;
                case 7 :
                    {
                    pushFollow(FOLLOW_verifyBackupStoreStatement_in_backupsStatement178);
                    st7=verifyBackupStoreStatement();

                    state._fsp--;


                    stmt = st7;

                    }
                    break;
                case 8 :
                    {
                    pushFollow(FOLLOW_runBackupStatement_in_backupsStatement201);
                    st8=runBackupStatement();

                    state._fsp--;


                    stmt = st8;

                    }
                    break;
                case 9 :
                    {
                    pushFollow(FOLLOW_alterBackupStoreStatement_in_backupsStatement232);
                    st9=alterBackupStoreStatement();

                    state._fsp--;


                    stmt = st9;

                    }
                    break;
                case 10 :
                    {
                    pushFollow(FOLLOW_alterBackupConfigStatement_in_backupsStatement256);
                    st10=alterBackupConfigStatement();

                    state._fsp--;


                    stmt = st10;

                    }
                    break;
                case 11 :
                    {
                    pushFollow(FOLLOW_restoreBackupStatement_in_backupsStatement278);
                    st11=restoreBackupStatement();

                    state._fsp--;


                    stmt = st11;

                    }
                    break;
                case 12 :
                    {
                    pushFollow(FOLLOW_restoreFromStoreBackupStatement_in_backupsStatement304);
                    st12=restoreFromStoreBackupStatement();

                    state._fsp--;


                    stmt = st12;

                    }
                    break;
                case 13 :
                    {
                    pushFollow(FOLLOW_listBackupsStatement_in_backupsStatement321);
                    st13=listBackupsStatement();

                    state._fsp--;


                    stmt = st13;

                    }
                    break;
                case 14 :
                    {
                    pushFollow(FOLLOW_cancelBackupStatement_in_backupsStatement349);
                    st14=cancelBackupStatement();

                    state._fsp--;


                    stmt = st14;

                    }
                    break;
                case 15 :
                    {
                    pushFollow(FOLLOW_cancelRestoreStatement_in_backupsStatement376);
                    st15=cancelRestoreStatement();

                    state._fsp--;


                    stmt = st15;

                    }
                    break;
                case 16 :
                    {
                    pushFollow(FOLLOW_cleanBackupsStatement_in_backupsStatement402);
                    st16=cleanBackupsStatement();

                    state._fsp--;


                    stmt = st16;

                    }
                    break;

            }
        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return stmt;
    }
    // $ANTLR end "backupsStatement"



    // $ANTLR start "cancelBackupStatement"
    public final CancelBackupStatement cancelBackupStatement() throws RecognitionException {
        CancelBackupStatement stmt = null;


        String id =null;

        try {
            {
            match(input,K_CANCEL,FOLLOW_K_CANCEL_in_cancelBackupStatement1114); 
            match(input,K_BACKUP,FOLLOW_K_BACKUP_in_cancelBackupStatement1116); 
            pushFollow(FOLLOW_backupID_in_cancelBackupStatement1120);
            id=backupID();

            state._fsp--;


            stmt = new CancelBackupStatement(id);

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return stmt;
    }
    // $ANTLR end "cancelBackupStatement"



    // $ANTLR start "cancelRestoreStatement"
    public final CancelRestoreStatement cancelRestoreStatement() throws RecognitionException {
        CancelRestoreStatement stmt = null;


        Token id=null;

        try {
            {
            match(input,K_CANCEL,FOLLOW_K_CANCEL_in_cancelRestoreStatement1143); 
            match(input,K_RESTORE,FOLLOW_K_RESTORE_in_cancelRestoreStatement1145); 
            id=(Token)match(input,UUID,FOLLOW_UUID_in_cancelRestoreStatement1149); 

                        stmt = new CancelRestoreStatement((id!=null?id.getText():null));
                  
            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return stmt;
    }
    // $ANTLR end "cancelRestoreStatement"



    // $ANTLR start "cleanBackupsStatement"
    public final CleanBackupsStatement cleanBackupsStatement() throws RecognitionException {
        CleanBackupsStatement stmt = null;


        String configName =null;
        String storeName =null;

        try {
            {
            match(input,K_CLEAN,FOLLOW_K_CLEAN_in_cleanBackupsStatement1172); 
            match(input,K_BACKUPS,FOLLOW_K_BACKUPS_in_cleanBackupsStatement1174); 
            // optional: K_FOR K_CONFIGURATION configName
            int alt11=2;
            int LA11_0 = input.LA(1);

            if ( (LA11_0==K_FOR) ) {
                alt11=1;
            }
            switch (alt11) {
                case 1 :
                    {
                    match(input,K_FOR,FOLLOW_K_FOR_in_cleanBackupsStatement1183); 
                    match(input,K_CONFIGURATION,FOLLOW_K_CONFIGURATION_in_cleanBackupsStatement1185); 
                    pushFollow(FOLLOW_backupConfigName_in_cleanBackupsStatement1189);
                    configName=backupConfigName();

                    state._fsp--;


                    }
                    break;

            }


            // optional: K_ON K_STORE storeName
            int alt12=2;
            int LA12_0 = input.LA(1);

            if ( (LA12_0==K_ON) ) {
                alt12=1;
            }
            switch (alt12) {
                case 1 :
                    {
                    match(input,K_ON,FOLLOW_K_ON_in_cleanBackupsStatement1200); 
                    match(input,K_STORE,FOLLOW_K_STORE_in_cleanBackupsStatement1202); 
                    pushFollow(FOLLOW_backupStoreName_in_cleanBackupsStatement1206);
                    storeName=backupStoreName();

                    state._fsp--;


                    }
                    break;

            }


            stmt = new CleanBackupsStatement(configName, storeName);

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return stmt;
    }
    // $ANTLR end "cleanBackupsStatement"



    // $ANTLR start "createBackupConfigStatement"
    public final CreateBackupConfigStatement createBackupConfigStatement() throws RecognitionException {
        CreateBackupConfigStatement config = null;


        String name =null;
        String target =null;
        List<String> stores =null;
         boolean ifNotExists = false; 
        BackupConfigProperties properties = new BackupConfigProperties(); 
        try {
            {
            match(input,K_CREATE,FOLLOW_K_CREATE_in_createBackupConfigStatement449); 
            match(input,K_BACKUP,FOLLOW_K_BACKUP_in_createBackupConfigStatement451); 
            match(input,K_CONFIGURATION,FOLLOW_K_CONFIGURATION_in_createBackupConfigStatement453); 
            // optional: K_IF K_NOT K_EXISTS
            int alt2=2;
            int LA2_0 = input.LA(1);

            if ( (LA2_0==K_IF) ) {
                alt2=1;
            }
            switch (alt2) {
                case 1 :
                    {
                    match(input,K_IF,FOLLOW_K_IF_in_createBackupConfigStatement456); 
                    match(input,K_NOT,FOLLOW_K_NOT_in_createBackupConfigStatement458); 
                    match(input,K_EXISTS,FOLLOW_K_EXISTS_in_createBackupConfigStatement460); 
                    ifNotExists = true;

                    }
                    break;

            }


            pushFollow(FOLLOW_backupConfigName_in_createBackupConfigStatement475);
            name=backupConfigName();

            state._fsp--;


            match(input,K_OF,FOLLOW_K_OF_in_createBackupConfigStatement483); 
            pushFollow(FOLLOW_keyspaceName_in_createBackupConfigStatement487);
            target=gCql.keyspaceName();

            state._fsp--;


            match(input,K_TO,FOLLOW_K_TO_in_createBackupConfigStatement489); 
            match(input,K_STORE,FOLLOW_K_STORE_in_createBackupConfigStatement491); 
            pushFollow(FOLLOW_backupStoreNames_in_createBackupConfigStatement495);
            stores=backupStoreNames();

            state._fsp--;


            match(input,K_WITH,FOLLOW_K_WITH_in_createBackupConfigStatement503); 
            pushFollow(FOLLOW_properties_in_createBackupConfigStatement505);
            gCql.properties(properties);

            state._fsp--;


            config = new CreateBackupConfigStatement(name, target, stores, properties, ifNotExists);

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return config;
    }
    // $ANTLR end "createBackupConfigStatement"



    // $ANTLR start "createBackupStoreStatement"
    public final CreateBackupStoreStatement createBackupStoreStatement() throws RecognitionException {
        CreateBackupStoreStatement stmt = null;


        Token cls=null;
        String name =null;
         boolean ifNotExists = false; 
        StoreProperties properties = new StoreProperties(); 
        try {
            {
            match(input,K_CREATE,FOLLOW_K_CREATE_in_createBackupStoreStatement538); 
            match(input,K_BACKUP,FOLLOW_K_BACKUP_in_createBackupStoreStatement540); 
            match(input,K_STORE,FOLLOW_K_STORE_in_createBackupStoreStatement542); 
            // optional: K_IF K_NOT K_EXISTS
            int alt4=2;
            int LA4_0 = input.LA(1);

            if ( (LA4_0==K_IF) ) {
                alt4=1;
            }
            switch (alt4) {
                case 1 :
                    {
                    match(input,K_IF,FOLLOW_K_IF_in_createBackupStoreStatement545); 
                    match(input,K_NOT,FOLLOW_K_NOT_in_createBackupStoreStatement547); 
                    match(input,K_EXISTS,FOLLOW_K_EXISTS_in_createBackupStoreStatement549); 
                    ifNotExists = true;

                    }
                    break;

            }


            pushFollow(FOLLOW_backupStoreName_in_createBackupStoreStatement564);
            name=backupStoreName();

            state._fsp--;


            match(input,K_USING,FOLLOW_K_USING_in_createBackupStoreStatement572); 
            cls=(Token)match(input,STRING_LITERAL,FOLLOW_STRING_LITERAL_in_createBackupStoreStatement576); 

                        String blobStoreClassName = (cls!=null?cls.getText():null);
                    
            match(input,K_WITH,FOLLOW_K_WITH_in_createBackupStoreStatement586); 
            pushFollow(FOLLOW_properties_in_createBackupStoreStatement588);
            gCql.properties(properties);

            state._fsp--;


            stmt = new CreateBackupStoreStatement(name, blobStoreClassName, properties, ifNotExists);

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return stmt;
    }
    // $ANTLR end "createBackupStoreStatement"

    @Override
    public void displayRecognitionError(String[] tokenNames, RecognitionException e) {
        if (errorListener != null) {
            errorListener.syntaxError(this, tokenNames, e);
            errorListener.throwFirstSyntaxError();
        }
    }


    // $ANTLR start "dropBackupConfigStatement"
    public final DropBackupConfigStatement dropBackupConfigStatement() throws RecognitionException {
        DropBackupConfigStatement stmt = null;


        String backupName =null;
         boolean ifExists = false; 
        try {
            {
            match(input,K_DROP,FOLLOW_K_DROP_in_dropBackupConfigStatement627); 
            match(input,K_BACKUP,FOLLOW_K_BACKUP_in_dropBackupConfigStatement629); 
            match(input,K_CONFIGURATION,FOLLOW_K_CONFIGURATION_in_dropBackupConfigStatement631); 
            // optional: K_IF K_EXISTS
            int alt6=2;
            int LA6_0 = input.LA(1);

            if ( (LA6_0==K_IF) ) {
                alt6=1;
            }
            switch (alt6) {
                case 1 :
                    {
                    match(input,K_IF,FOLLOW_K_IF_in_dropBackupConfigStatement634); 
                    match(input,K_EXISTS,FOLLOW_K_EXISTS_in_dropBackupConfigStatement636); 
                    ifExists = true;

                    }
                    break;

            }


            pushFollow(FOLLOW_backupConfigName_in_dropBackupConfigStatement645);
            backupName=backupConfigName();

            state._fsp--;


            stmt = new DropBackupConfigStatement(backupName, ifExists);

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return stmt;
    }
    // $ANTLR end "dropBackupConfigStatement"



    // $ANTLR start "dropBackupStoreStatement"
    public final DropBackupStoreStatement dropBackupStoreStatement() throws RecognitionException {
        DropBackupStoreStatement stmt = null;


        String name =null;
         boolean ifExists = false; 
        try {
            {
            match(input,K_DROP,FOLLOW_K_DROP_in_dropBackupStoreStatement677); 
            match(input,K_BACKUP,FOLLOW_K_BACKUP_in_dropBackupStoreStatement679); 
            match(input,K_STORE,FOLLOW_K_STORE_in_dropBackupStoreStatement681); 
            // optional: K_IF K_EXISTS
            int alt5=2;
            int LA5_0 = input.LA(1);

            if ( (LA5_0==K_IF) ) {
                alt5=1;
            }
            switch (alt5) {
                case 1 :
                    {
                    match(input,K_IF,FOLLOW_K_IF_in_dropBackupStoreStatement684); 
                    match(input,K_EXISTS,FOLLOW_K_EXISTS_in_dropBackupStoreStatement686); 
                    ifExists = true;

                    }
                    break;

            }


            pushFollow(FOLLOW_backupStoreName_in_dropBackupStoreStatement695);
            name=backupStoreName();

            state._fsp--;


            stmt = new DropBackupStoreStatement(name, ifExists);

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return stmt;
    }
    // $ANTLR end "dropBackupStoreStatement"

    public Parser[] getDelegates() {
        return new Parser[] {};
    }


    @Override
    public String getGrammarFileName() { return "BackupsParser.g"; }

    @Override
    public String[] getTokenNames() { return CqlParser.tokenNames; }
    // $ANTLR start "keyspaceSchemaElement"
    public final void keyspaceSchemaElement(SchemaElement.Builder builder) throws RecognitionException {
        Token t=null;
        String k =null;

        try {
            int alt15=4;
            switch ( input.LA(1) ) {
            case IDENT:
                {
                alt15=1;
                }
                break;
            case QUOTED_NAME:
                {
                alt15=2;
                }
                break;
            case K_AGGREGATE:
            case K_ALL:
            case K_AS:
            case K_ASCII:
            case K_BACKUPS:
            case K_BIGINT:
            case K_BLOB:
            case K_BOOLEAN:
            case K_CALLED:
            case K_CANCEL:
            case K_CAST:
            case K_CLEAN:
            case K_CLUSTERING:
            case K_COLUMN:
            case K_COMPACT:
            case K_CONFIGURATION:
            case K_CONFIGURATIONS:
            case K_CONTAINS:
            case K_COUNT:
            case K_COUNTER:
            case K_CUSTOM:
            case K_DATE:
            case K_DECIMAL:
            case K_DESTINATION:
            case K_DESTINATIONS:
            case K_DETERMINISTIC:
            case K_DISTINCT:
            case K_DOUBLE:
            case K_DROPPED:
            case K_DURATION:
            case K_EDGE:
            case K_EXISTS:
            case K_FILTERING:
            case K_FINALFUNC:
            case K_FLOAT:
            case K_FORCE:
            case K_FROZEN:
            case K_FUNCTION:
            case K_FUNCTIONS:
            case K_GROUP:
            case K_HASHED:
            case K_INET:
            case K_INITCOND:
            case K_INPUT:
            case K_INT:
            case K_JSON:
            case K_KEY:
            case K_KEYS:
            case K_KEYSPACES:
            case K_LABEL:
            case K_LANGUAGE:
            case K_LIKE:
            case K_LIST:
            case K_LOGIN:
            case K_MAP:
            case K_MONOTONIC:
            case K_NODE:
            case K_NOLOGIN:
            case K_NOSUPERUSER:
            case K_OPTIONS:
            case K_PARTITION:
            case K_PASSWORD:
            case K_PER:
            case K_PERMISSION:
            case K_PERMISSIONS:
            case K_RECORD:
            case K_RESOURCE:
            case K_RESTORE:
            case K_RETURNS:
            case K_ROLE:
            case K_ROLES:
            case K_RUN:
            case K_SFUNC:
            case K_SMALLINT:
            case K_STATIC:
            case K_STORAGE:
            case K_STORE:
            case K_STYPE:
            case K_SUPERUSER:
            case K_TABLES:
            case K_TARGET:
            case K_TEXT:
            case K_TIME:
            case K_TIMESTAMP:
            case K_TIMEUUID:
            case K_TINYINT:
            case K_TRIGGER:
            case K_TTL:
            case K_TUPLE:
            case K_TYPE:
            case K_USER:
            case K_USERS:
            case K_UUID:
            case K_VALUES:
            case K_VARCHAR:
            case K_VARINT:
            case K_VERIFY:
            case K_VERTEX:
            case K_WITHOUT:
            case K_WRITETIME:
                {
                alt15=3;
                }
                break;
            case QMARK:
                {
                alt15=4;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 15, 0, input);

                throw nvae;

            }

            switch (alt15) {
                case 1 :
                    {
                    t=(Token)match(input,IDENT,FOLLOW_IDENT_in_keyspaceSchemaElement1330); 

                                builder.keyspace((t!=null?t.getText():null), false);
                            
                    }
                    break;
                case 2 :
                    {
                    t=(Token)match(input,QUOTED_NAME,FOLLOW_QUOTED_NAME_in_keyspaceSchemaElement1355); 

                                builder.keyspace((t!=null?t.getText():null), true);
                            
                    }
                    break;
                case 3 :
                    {
                    pushFollow(FOLLOW_unreserved_keyword_in_keyspaceSchemaElement1374);
                    k=gCql.unreserved_keyword();

                    state._fsp--;


                     builder.keyspace(k, false); 

                    }
                    break;
                case 4 :
                    {
                    match(input,QMARK,FOLLOW_QMARK_in_keyspaceSchemaElement1384); 

                                addRecognitionError("Bind variables cannot be used for keyspace names");
                            
                    }
                    break;

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return ;
    }
    // $ANTLR end "keyspaceSchemaElement"



    // $ANTLR start "listBackupConfigurationsStatement"
    public final ListBackupConfigurationsStatement listBackupConfigurationsStatement() throws RecognitionException {
        ListBackupConfigurationsStatement stmt = null;


        try {
            {
            match(input,K_LIST,FOLLOW_K_LIST_in_listBackupConfigurationsStatement1694); 
            match(input,K_BACKUP,FOLLOW_K_BACKUP_in_listBackupConfigurationsStatement1696); 
            match(input,K_CONFIGURATIONS,FOLLOW_K_CONFIGURATIONS_in_listBackupConfigurationsStatement1698); 

                        stmt = new ListBackupConfigurationsStatement();
                    
            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return stmt;
    }
    // $ANTLR end "listBackupConfigurationsStatement"



    // $ANTLR start "listBackupStoresStatement"
    public final ListBackupStoresStatement listBackupStoresStatement() throws RecognitionException {
        ListBackupStoresStatement stmt = null;


        try {
            {
            match(input,K_LIST,FOLLOW_K_LIST_in_listBackupStoresStatement1721); 
            match(input,K_BACKUP,FOLLOW_K_BACKUP_in_listBackupStoresStatement1723); 
            match(input,K_STORES,FOLLOW_K_STORES_in_listBackupStoresStatement1725); 

                        stmt = new ListBackupStoresStatement();
                    
            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return stmt;
    }
    // $ANTLR end "listBackupStoresStatement"



    // $ANTLR start "listBackupsStatement"
    public final ListBackupsStatement listBackupsStatement() throws RecognitionException {
        ListBackupsStatement stmt = null;


        String k =null;

        try {
            {
            match(input,K_LIST,FOLLOW_K_LIST_in_listBackupsStatement1748); 
            match(input,K_BACKUPS,FOLLOW_K_BACKUPS_in_listBackupsStatement1750); 
            match(input,K_FROM,FOLLOW_K_FROM_in_listBackupsStatement1752); 
            match(input,K_KEYSPACE,FOLLOW_K_KEYSPACE_in_listBackupsStatement1754); 
            pushFollow(FOLLOW_keyspaceName_in_listBackupsStatement1758);
            k=gCql.keyspaceName();

            state._fsp--;


                    stmt = new ListBackupsStatement(k);

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return stmt;
    }
    // $ANTLR end "listBackupsStatement"



    // $ANTLR start "restoreBackupStatement"
    public final RestoreBackupStatement restoreBackupStatement() throws RecognitionException {
        RestoreBackupStatement stmt = null;


        List<SchemaElement> elements =null;
        String id =null;
        String storeName =null;
        String targetKeyspace =null;
         boolean forced = false; 
        try {
            {
            // optional: K_FORCE
            int alt7=2;
            int LA7_0 = input.LA(1);

            if ( (LA7_0==K_FORCE) ) {
                alt7=1;
            }
            switch (alt7) {
                case 1 :
                    {
                    match(input,K_FORCE,FOLLOW_K_FORCE_in_restoreBackupStatement917); 

                                forced = true;
                            
                    }
                    break;

            }


            match(input,K_RESTORE,FOLLOW_K_RESTORE_in_restoreBackupStatement929); 
            pushFollow(FOLLOW_schemaElements_in_restoreBackupStatement933);
            elements=schemaElements();

            state._fsp--;


            match(input,K_FROM,FOLLOW_K_FROM_in_restoreBackupStatement941); 
            match(input,K_BACKUP,FOLLOW_K_BACKUP_in_restoreBackupStatement943); 
            pushFollow(FOLLOW_backupID_in_restoreBackupStatement947);
            id=backupID();

            state._fsp--;


            match(input,K_FROM,FOLLOW_K_FROM_in_restoreBackupStatement955); 
            match(input,K_STORE,FOLLOW_K_STORE_in_restoreBackupStatement957); 
            pushFollow(FOLLOW_backupStoreName_in_restoreBackupStatement961);
            storeName=backupStoreName();

            state._fsp--;


            // optional: K_INTO targetKeyspace
            int alt8=2;
            int LA8_0 = input.LA(1);

            if ( (LA8_0==K_INTO) ) {
                alt8=1;
            }
            switch (alt8) {
                case 1 :
                    {
                    match(input,K_INTO,FOLLOW_K_INTO_in_restoreBackupStatement970); 
                    pushFollow(FOLLOW_keyspaceName_in_restoreBackupStatement974);
                    targetKeyspace=gCql.keyspaceName();

                    state._fsp--;


                    }
                    break;

            }


            stmt = RestoreBackupStatement.regular(id, targetKeyspace, elements, storeName, forced);

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return stmt;
    }
    // $ANTLR end "restoreBackupStatement"



    // $ANTLR start "restoreFromStoreBackupStatement"
    public final RestoreBackupStatement restoreFromStoreBackupStatement() throws RecognitionException {
        RestoreBackupStatement stmt = null;


        Token cls=null;
        List<SchemaElement> elements =null;
        String id =null;
        String targetKeyspace =null;
         StoreProperties properties = new StoreProperties(); boolean forced = false; 
        try {
            {
            // optional: K_FORCE
            int alt9=2;
            int LA9_0 = input.LA(1);

            if ( (LA9_0==K_FORCE) ) {
                alt9=1;
            }
            switch (alt9) {
                case 1 :
                    {
                    match(input,K_FORCE,FOLLOW_K_FORCE_in_restoreFromStoreBackupStatement1015); 

                                forced = true;
                            
                    }
                    break;

            }


            match(input,K_RESTORE,FOLLOW_K_RESTORE_in_restoreFromStoreBackupStatement1027); 
            pushFollow(FOLLOW_schemaElements_in_restoreFromStoreBackupStatement1031);
            elements=schemaElements();

            state._fsp--;


            match(input,K_FROM,FOLLOW_K_FROM_in_restoreFromStoreBackupStatement1039); 
            match(input,K_BACKUP,FOLLOW_K_BACKUP_in_restoreFromStoreBackupStatement1041); 
            pushFollow(FOLLOW_backupID_in_restoreFromStoreBackupStatement1045);
            id=backupID();

            state._fsp--;


            match(input,K_USING,FOLLOW_K_USING_in_restoreFromStoreBackupStatement1053); 
            cls=(Token)match(input,STRING_LITERAL,FOLLOW_STRING_LITERAL_in_restoreFromStoreBackupStatement1057); 

                        String blobStoreClassName = (cls!=null?cls.getText():null);
                    
            match(input,K_WITH,FOLLOW_K_WITH_in_restoreFromStoreBackupStatement1067); 
            pushFollow(FOLLOW_properties_in_restoreFromStoreBackupStatement1069);
            gCql.properties(properties);

            state._fsp--;


            // optional: K_INTO targetKeyspace
            int alt10=2;
            int LA10_0 = input.LA(1);

            if ( (LA10_0==K_INTO) ) {
                alt10=1;
            }
            switch (alt10) {
                case 1 :
                    {
                    match(input,K_INTO,FOLLOW_K_INTO_in_restoreFromStoreBackupStatement1079); 
                    pushFollow(FOLLOW_keyspaceName_in_restoreFromStoreBackupStatement1083);
                    targetKeyspace=gCql.keyspaceName();

                    state._fsp--;


                    }
                    break;

            }


            stmt = RestoreBackupStatement.fromStore(id, targetKeyspace, elements, blobStoreClassName, properties, forced);

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return stmt;
    }
    // $ANTLR end "restoreFromStoreBackupStatement"



    // $ANTLR start "runBackupStatement"
    public final RunBackupStatement runBackupStatement() throws RecognitionException {
        RunBackupStatement stmt = null;


        String backupName =null;
        try {
            {
            match(input,K_RUN,FOLLOW_K_RUN_in_runBackupStatement878); 
            match(input,K_BACKUP,FOLLOW_K_BACKUP_in_runBackupStatement880); 
            pushFollow(FOLLOW_backupConfigName_in_runBackupStatement884);
            backupName=backupConfigName();

            state._fsp--;


            stmt = new RunBackupStatement(backupName);

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return stmt;
    }
    // $ANTLR end "runBackupStatement"



    // $ANTLR start "schemaElement"
    public final SchemaElement schemaElement() throws RecognitionException {
        SchemaElement element = null;


         SchemaElement.Builder builder = SchemaElement.builder(); 
        try {
            {
            pushFollow(FOLLOW_keyspaceSchemaElement_in_schemaElement1301);
            keyspaceSchemaElement(builder);

            state._fsp--;


            // optional: ':' tableSchemaElement
            int alt14=2;
            int LA14_0 = input.LA(1);

            if ( (LA14_0==228) ) {
                alt14=1;
            }
            switch (alt14) {
                case 1 :
                    {
                    match(input,228,FOLLOW_228_in_schemaElement1305); 
                    pushFollow(FOLLOW_tableSchemaElement_in_schemaElement1307);
                    tableSchemaElement(builder);

                    state._fsp--;


                    }
                    break;

            }


             element = builder.build(); 

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return element;
    }
    // $ANTLR end "schemaElement"



    // $ANTLR start "schemaElements"
    public final List<SchemaElement> schemaElements() throws RecognitionException {
        List<SchemaElement> elements = null;


        SchemaElement t1 =null;

        SchemaElement tn =null;

         elements = new ArrayList<>(); 
        try {
            {
            pushFollow(FOLLOW_schemaElement_in_schemaElements1248);
            t1=schemaElement();

            state._fsp--;


             elements.add(t1); 

            // further schema elements, separated by ','
            loop13:
            do {
                int alt13=2;
                int LA13_0 = input.LA(1);

                if ( (LA13_0==225) ) {
                    alt13=1;
                }


                switch (alt13) {
            	case 1 :
            	    {
            	    match(input,225,FOLLOW_225_in_schemaElements1254); 
            	    pushFollow(FOLLOW_schemaElement_in_schemaElements1258);
            	    tn=schemaElement();

            	    state._fsp--;


            	     elements.add(tn); 

            	    }
            	    break;

            	default :
            	    break loop13;
                }
            } while (true);


            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return elements;
    }
    // $ANTLR end "schemaElements"



    // $ANTLR start "tableSchemaElement"
    public final void tableSchemaElement(SchemaElement.Builder builder) throws RecognitionException {
        Token t=null;
        String k =null;

        try {
            int alt16=4;
            switch ( input.LA(1) ) {
            case IDENT:
                {
                alt16=1;
                }
                break;
            case QUOTED_NAME:
                {
                alt16=2;
                }
                break;
            case K_AGGREGATE:
            case K_ALL:
            case K_AS:
            case K_ASCII:
            case K_BACKUPS:
            case K_BIGINT:
            case K_BLOB:
            case K_BOOLEAN:
            case K_CALLED:
            case K_CANCEL:
            case K_CAST:
            case K_CLEAN:
            case K_CLUSTERING:
            case K_COLUMN:
            case K_COMPACT:
            case K_CONFIGURATION:
            case K_CONFIGURATIONS:
            case K_CONTAINS:
            case K_COUNT:
            case K_COUNTER:
            case K_CUSTOM:
            case K_DATE:
            case K_DECIMAL:
            case K_DESTINATION:
            case K_DESTINATIONS:
            case K_DETERMINISTIC:
            case K_DISTINCT:
            case K_DOUBLE:
            case K_DROPPED:
            case K_DURATION:
            case K_EDGE:
            case K_EXISTS:
            case K_FILTERING:
            case K_FINALFUNC:
            case K_FLOAT:
            case K_FORCE:
            case K_FROZEN:
            case K_FUNCTION:
            case K_FUNCTIONS:
            case K_GROUP:
            case K_HASHED:
            case K_INET:
            case K_INITCOND:
            case K_INPUT:
            case K_INT:
            case K_JSON:
            case K_KEY:
            case K_KEYS:
            case K_KEYSPACES:
            case K_LABEL:
            case K_LANGUAGE:
            case K_LIKE:
            case K_LIST:
            case K_LOGIN:
            case K_MAP:
            case K_MONOTONIC:
            case K_NODE:
            case K_NOLOGIN:
            case K_NOSUPERUSER:
            case K_OPTIONS:
            case K_PARTITION:
            case K_PASSWORD:
            case K_PER:
            case K_PERMISSION:
            case K_PERMISSIONS:
            case K_RECORD:
            case K_RESOURCE:
            case K_RESTORE:
            case K_RETURNS:
            case K_ROLE:
            case K_ROLES:
            case K_RUN:
            case K_SFUNC:
            case K_SMALLINT:
            case K_STATIC:
            case K_STORAGE:
            case K_STORE:
            case K_STYPE:
            case K_SUPERUSER:
            case K_TABLES:
            case K_TARGET:
            case K_TEXT:
            case K_TIME:
            case K_TIMESTAMP:
            case K_TIMEUUID:
            case K_TINYINT:
            case K_TRIGGER:
            case K_TTL:
            case K_TUPLE:
            case K_TYPE:
            case K_USER:
            case K_USERS:
            case K_UUID:
            case K_VALUES:
            case K_VARCHAR:
            case K_VARINT:
            case K_VERIFY:
            case K_VERTEX:
            case K_WITHOUT:
            case K_WRITETIME:
                {
                alt16=3;
                }
                break;
            case QMARK:
                {
                alt16=4;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 16, 0, input);

                throw nvae;

            }

            switch (alt16) {
                case 1 :
                    {
                    t=(Token)match(input,IDENT,FOLLOW_IDENT_in_tableSchemaElement1406); 

                                builder.table((t!=null?t.getText():null), false);
                            
                    }
                    break;
                case 2 :
                    {
                    t=(Token)match(input,QUOTED_NAME,FOLLOW_QUOTED_NAME_in_tableSchemaElement1431); 

                                builder.table((t!=null?t.getText():null), true);
                            
                    }
                    break;
                case 3 :
                    {
                    pushFollow(FOLLOW_unreserved_keyword_in_tableSchemaElement1450);
                    k=gCql.unreserved_keyword();

                    state._fsp--;


                     builder.table(k, false); 

                    }
                    break;
                case 4 :
                    {
                    match(input,QMARK,FOLLOW_QMARK_in_tableSchemaElement1460); 

                                addRecognitionError("Bind variables cannot be used for table names");
                            
                    }
                    break;

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return ;
    }
    // $ANTLR end "tableSchemaElement"



    // $ANTLR start "verifyBackupStoreStatement"
    public final VerifyBackupStoreStatement verifyBackupStoreStatement() throws RecognitionException {
        VerifyBackupStoreStatement stmt = null;


        String name =null;
        try {
            {
            match(input,K_VERIFY,FOLLOW_K_VERIFY_in_verifyBackupStoreStatement1781); 
            match(input,K_BACKUP,FOLLOW_K_BACKUP_in_verifyBackupStoreStatement1783); 
            match(input,K_STORE,FOLLOW_K_STORE_in_verifyBackupStoreStatement1785); 
            pushFollow(FOLLOW_backupStoreName_in_verifyBackupStoreStatement1789);
            name=backupStoreName();

            state._fsp--;


            stmt = new VerifyBackupStoreStatement(name);

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return stmt;
    }
    // $ANTLR end "verifyBackupStoreStatement"



    public static final BitSet FOLLOW_createBackupConfigStatement_in_backupsStatement44 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_createBackupStoreStatement_in_backupsStatement66 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_listBackupConfigurationsStatement_in_backupsStatement89 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_listBackupStoresStatement_in_backupsStatement105 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_dropBackupConfigStatement_in_backupsStatement129 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_dropBackupStoreStatement_in_backupsStatement153 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_verifyBackupStoreStatement_in_backupsStatement178 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_runBackupStatement_in_backupsStatement201 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_alterBackupStoreStatement_in_backupsStatement232 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_alterBackupConfigStatement_in_backupsStatement256 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_restoreBackupStatement_in_backupsStatement278 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_restoreFromStoreBackupStatement_in_backupsStatement304 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_listBackupsStatement_in_backupsStatement321 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_cancelBackupStatement_in_backupsStatement349 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_cancelRestoreStatement_in_backupsStatement376 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_cleanBackupsStatement_in_backupsStatement402 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_K_CREATE_in_createBackupConfigStatement449 = new BitSet(new long[]{0x0000010000000000L});
    public static final BitSet FOLLOW_K_BACKUP_in_createBackupConfigStatement451 = new BitSet(new long[]{0x0080000000000000L});
    public static final BitSet FOLLOW_K_CONFIGURATION_in_createBackupConfigStatement453 = new BitSet(new long[]{-1153077288405827584L,3208669148990643696L,9133814596370113508L,4108L});
    public static final BitSet FOLLOW_K_IF_in_createBackupConfigStatement456 = new BitSet(new long[]{0L,4611686018427387904L});
    public static final BitSet FOLLOW_K_NOT_in_createBackupConfigStatement458 = new BitSet(new long[]{0x0000000000000000L,0x0000000000008000L});
    public static final BitSet FOLLOW_K_EXISTS_in_createBackupConfigStatement460 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,4108L});
    public static final BitSet FOLLOW_backupConfigName_in_createBackupConfigStatement475 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000001L});
    public static final BitSet FOLLOW_K_OF_in_createBackupConfigStatement483 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,12300L});
    public static final BitSet FOLLOW_keyspaceName_in_createBackupConfigStatement487 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000040000000000L});
    public static final BitSet FOLLOW_K_TO_in_createBackupConfigStatement489 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000040000000L});
    public static final BitSet FOLLOW_K_STORE_in_createBackupConfigStatement491 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,4108L});
    public static final BitSet FOLLOW_backupStoreNames_in_createBackupConfigStatement495 = new BitSet(new long[]{0L,0L,0L,2L});
    public static final BitSet FOLLOW_K_WITH_in_createBackupConfigStatement503 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,8204L});
    public static final BitSet FOLLOW_properties_in_createBackupConfigStatement505 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_K_CREATE_in_createBackupStoreStatement538 = new BitSet(new long[]{0x0000010000000000L});
    public static final BitSet FOLLOW_K_BACKUP_in_createBackupStoreStatement540 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000040000000L});
    public static final BitSet FOLLOW_K_STORE_in_createBackupStoreStatement542 = new BitSet(new long[]{-1153077288405827584L,3208669148990643696L,9133814596370113508L,4108L});
    public static final BitSet FOLLOW_K_IF_in_createBackupStoreStatement545 = new BitSet(new long[]{0L,4611686018427387904L});
    public static final BitSet FOLLOW_K_NOT_in_createBackupStoreStatement547 = new BitSet(new long[]{0x0000000000000000L,0x0000000000008000L});
    public static final BitSet FOLLOW_K_EXISTS_in_createBackupStoreStatement549 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,4108L});
    public static final BitSet FOLLOW_backupStoreName_in_createBackupStoreStatement564 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0100000000000000L});
    public static final BitSet FOLLOW_K_USING_in_createBackupStoreStatement572 = new BitSet(new long[]{0L,0L,0L,131072L});
    public static final BitSet FOLLOW_STRING_LITERAL_in_createBackupStoreStatement576 = new BitSet(new long[]{0L,0L,0L,2L});
    public static final BitSet FOLLOW_K_WITH_in_createBackupStoreStatement586 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,8204L});
    public static final BitSet FOLLOW_properties_in_createBackupStoreStatement588 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_K_DROP_in_dropBackupConfigStatement627 = new BitSet(new long[]{0x0000010000000000L});
    public static final BitSet FOLLOW_K_BACKUP_in_dropBackupConfigStatement629 = new BitSet(new long[]{0x0080000000000000L});
    public static final BitSet FOLLOW_K_CONFIGURATION_in_dropBackupConfigStatement631 = new BitSet(new long[]{-1153077288405827584L,3208669148990643696L,9133814596370113508L,4108L});
    public static final BitSet FOLLOW_K_IF_in_dropBackupConfigStatement634 = new BitSet(new long[]{0x0000000000000000L,0x0000000000008000L});
    public static final BitSet FOLLOW_K_EXISTS_in_dropBackupConfigStatement636 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,4108L});
    public static final BitSet FOLLOW_backupConfigName_in_dropBackupConfigStatement645 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_K_DROP_in_dropBackupStoreStatement677 = new BitSet(new long[]{0x0000010000000000L});
    public static final BitSet FOLLOW_K_BACKUP_in_dropBackupStoreStatement679 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000040000000L});
    public static final BitSet FOLLOW_K_STORE_in_dropBackupStoreStatement681 = new BitSet(new long[]{-1153077288405827584L,3208669148990643696L,9133814596370113508L,4108L});
    public static final BitSet FOLLOW_K_IF_in_dropBackupStoreStatement684 = new BitSet(new long[]{0x0000000000000000L,0x0000000000008000L});
    public static final BitSet FOLLOW_K_EXISTS_in_dropBackupStoreStatement686 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,4108L});
    public static final BitSet FOLLOW_backupStoreName_in_dropBackupStoreStatement695 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_K_ALTER_in_alterBackupConfigStatement718 = new BitSet(new long[]{0x0000010000000000L});
    public static final BitSet FOLLOW_K_BACKUP_in_alterBackupConfigStatement720 = new BitSet(new long[]{0x0080000000000000L});
    public static final BitSet FOLLOW_K_CONFIGURATION_in_alterBackupConfigStatement722 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,4108L});
    public static final BitSet FOLLOW_backupConfigName_in_alterBackupConfigStatement732 = new BitSet(new long[]{536870912L,512L,0L,2L});
    public static final BitSet FOLLOW_K_ADD_in_alterBackupConfigStatement742 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000040000000L});
    public static final BitSet FOLLOW_K_STORE_in_alterBackupConfigStatement745 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,4108L});
    public static final BitSet FOLLOW_backupStoreName_in_alterBackupConfigStatement749 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_K_DROP_in_alterBackupConfigStatement761 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000040000000L});
    public static final BitSet FOLLOW_K_STORE_in_alterBackupConfigStatement763 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,4108L});
    public static final BitSet FOLLOW_backupStoreName_in_alterBackupConfigStatement767 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_K_WITH_in_alterBackupConfigStatement779 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,8204L});
    public static final BitSet FOLLOW_properties_in_alterBackupConfigStatement783 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_K_ALTER_in_alterBackupStoreStatement824 = new BitSet(new long[]{0x0000010000000000L});
    public static final BitSet FOLLOW_K_BACKUP_in_alterBackupStoreStatement826 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000040000000L});
    public static final BitSet FOLLOW_K_STORE_in_alterBackupStoreStatement828 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,4108L});
    public static final BitSet FOLLOW_backupStoreName_in_alterBackupStoreStatement838 = new BitSet(new long[]{0L,0L,0L,2L});
    public static final BitSet FOLLOW_K_WITH_in_alterBackupStoreStatement846 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,8204L});
    public static final BitSet FOLLOW_properties_in_alterBackupStoreStatement848 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_K_RUN_in_runBackupStatement878 = new BitSet(new long[]{0x0000010000000000L});
    public static final BitSet FOLLOW_K_BACKUP_in_runBackupStatement880 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,4108L});
    public static final BitSet FOLLOW_backupConfigName_in_runBackupStatement884 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_K_FORCE_in_restoreBackupStatement917 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000020000L});
    public static final BitSet FOLLOW_K_RESTORE_in_restoreBackupStatement929 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,12300L});
    public static final BitSet FOLLOW_schemaElements_in_restoreBackupStatement933 = new BitSet(new long[]{0x0000000000000000L,0x0000000000200000L});
    public static final BitSet FOLLOW_K_FROM_in_restoreBackupStatement941 = new BitSet(new long[]{0x0000010000000000L});
    public static final BitSet FOLLOW_K_BACKUP_in_restoreBackupStatement943 = new BitSet(new long[]{0x0000000000000040L,0x0000000000000000L,0x0000000000000000L,0x0000000000001000L});
    public static final BitSet FOLLOW_backupID_in_restoreBackupStatement947 = new BitSet(new long[]{0x0000000000000000L,0x0000000000200000L});
    public static final BitSet FOLLOW_K_FROM_in_restoreBackupStatement955 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000040000000L});
    public static final BitSet FOLLOW_K_STORE_in_restoreBackupStatement957 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,4108L});
    public static final BitSet FOLLOW_backupStoreName_in_restoreBackupStatement961 = new BitSet(new long[]{0x0000000000000002L,0x0000002000000000L});
    public static final BitSet FOLLOW_K_INTO_in_restoreBackupStatement970 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,12300L});
    public static final BitSet FOLLOW_keyspaceName_in_restoreBackupStatement974 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_K_FORCE_in_restoreFromStoreBackupStatement1015 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000020000L});
    public static final BitSet FOLLOW_K_RESTORE_in_restoreFromStoreBackupStatement1027 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,12300L});
    public static final BitSet FOLLOW_schemaElements_in_restoreFromStoreBackupStatement1031 = new BitSet(new long[]{0x0000000000000000L,0x0000000000200000L});
    public static final BitSet FOLLOW_K_FROM_in_restoreFromStoreBackupStatement1039 = new BitSet(new long[]{0x0000010000000000L});
    public static final BitSet FOLLOW_K_BACKUP_in_restoreFromStoreBackupStatement1041 = new BitSet(new long[]{0x0000000000000040L,0x0000000000000000L,0x0000000000000000L,0x0000000000001000L});
    public static final BitSet FOLLOW_backupID_in_restoreFromStoreBackupStatement1045 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0100000000000000L});
    public static final BitSet FOLLOW_K_USING_in_restoreFromStoreBackupStatement1053 = new BitSet(new long[]{0L,0L,0L,131072L});
    public static final BitSet FOLLOW_STRING_LITERAL_in_restoreFromStoreBackupStatement1057 = new BitSet(new long[]{0L,0L,0L,2L});
    public static final BitSet FOLLOW_K_WITH_in_restoreFromStoreBackupStatement1067 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,8204L});
    public static final BitSet FOLLOW_properties_in_restoreFromStoreBackupStatement1069 = new BitSet(new long[]{0x0000000000000002L,0x0000002000000000L});
    public static final BitSet FOLLOW_K_INTO_in_restoreFromStoreBackupStatement1079 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,12300L});
    public static final BitSet FOLLOW_keyspaceName_in_restoreFromStoreBackupStatement1083 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_K_CANCEL_in_cancelBackupStatement1114 = new BitSet(new long[]{0x0000010000000000L});
    public static final BitSet FOLLOW_K_BACKUP_in_cancelBackupStatement1116 = new BitSet(new long[]{0x0000000000000040L,0x0000000000000000L,0x0000000000000000L,0x0000000000001000L});
    public static final BitSet FOLLOW_backupID_in_cancelBackupStatement1120 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_K_CANCEL_in_cancelRestoreStatement1143 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000020000L});
    public static final BitSet FOLLOW_K_RESTORE_in_cancelRestoreStatement1145 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000100000L});
    public static final BitSet FOLLOW_UUID_in_cancelRestoreStatement1149 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_K_CLEAN_in_cleanBackupsStatement1172 = new BitSet(new long[]{0x0000020000000000L});
    public static final BitSet FOLLOW_K_BACKUPS_in_cleanBackupsStatement1174 = new BitSet(new long[]{0x0000000000000002L,0x0000000000080000L,0x0000000000000002L});
    public static final BitSet FOLLOW_K_FOR_in_cleanBackupsStatement1183 = new BitSet(new long[]{0x0080000000000000L});
    public static final BitSet FOLLOW_K_CONFIGURATION_in_cleanBackupsStatement1185 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,4108L});
    public static final BitSet FOLLOW_backupConfigName_in_cleanBackupsStatement1189 = new BitSet(new long[]{0x0000000000000002L,0x0000000000000000L,0x0000000000000002L});
    public static final BitSet FOLLOW_K_ON_in_cleanBackupsStatement1200 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000040000000L});
    public static final BitSet FOLLOW_K_STORE_in_cleanBackupsStatement1202 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,4108L});
    public static final BitSet FOLLOW_backupStoreName_in_cleanBackupsStatement1206 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_schemaElement_in_schemaElements1248 = new BitSet(new long[]{0x0000000000000002L,0x0000000000000000L,0x0000000000000000L,0x0000000200000000L});
    public static final BitSet FOLLOW_225_in_schemaElements1254 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,12300L});
    public static final BitSet FOLLOW_schemaElement_in_schemaElements1258 = new BitSet(new long[]{0x0000000000000002L,0x0000000000000000L,0x0000000000000000L,0x0000000200000000L});
    public static final BitSet FOLLOW_keyspaceSchemaElement_in_schemaElement1301 = new BitSet(new long[]{0x0000000000000002L,0x0000000000000000L,0x0000000000000000L,0x0000001000000000L});
    public static final BitSet FOLLOW_228_in_schemaElement1305 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,12300L});
    public static final BitSet FOLLOW_tableSchemaElement_in_schemaElement1307 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_IDENT_in_keyspaceSchemaElement1330 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_QUOTED_NAME_in_keyspaceSchemaElement1355 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_unreserved_keyword_in_keyspaceSchemaElement1374 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_QMARK_in_keyspaceSchemaElement1384 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_IDENT_in_tableSchemaElement1406 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_QUOTED_NAME_in_tableSchemaElement1431 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_unreserved_keyword_in_tableSchemaElement1450 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_QMARK_in_tableSchemaElement1460 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_IDENT_in_backupConfigName1485 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_unreserved_keyword_in_backupConfigName1510 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_QMARK_in_backupConfigName1520 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_BACKUP_ID_in_backupID1545 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_QMARK_in_backupID1557 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_backupStoreName_in_backupStoreNames1599 = new BitSet(new long[]{0x0000000000000002L,0x0000000000000000L,0x0000000000000000L,0x0000000200000000L});
    public static final BitSet FOLLOW_225_in_backupStoreNames1605 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,4108L});
    public static final BitSet FOLLOW_backupStoreName_in_backupStoreNames1609 = new BitSet(new long[]{0x0000000000000002L,0x0000000000000000L,0x0000000000000000L,0x0000000200000000L});
    public static final BitSet FOLLOW_IDENT_in_backupStoreName1636 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_unreserved_keyword_in_backupStoreName1661 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_QMARK_in_backupStoreName1671 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_K_LIST_in_listBackupConfigurationsStatement1694 = new BitSet(new long[]{0x0000010000000000L});
    public static final BitSet FOLLOW_K_BACKUP_in_listBackupConfigurationsStatement1696 = new BitSet(new long[]{0x0100000000000000L});
    public static final BitSet FOLLOW_K_CONFIGURATIONS_in_listBackupConfigurationsStatement1698 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_K_LIST_in_listBackupStoresStatement1721 = new BitSet(new long[]{0x0000010000000000L});
    public static final BitSet FOLLOW_K_BACKUP_in_listBackupStoresStatement1723 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000080000000L});
    public static final BitSet FOLLOW_K_STORES_in_listBackupStoresStatement1725 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_K_LIST_in_listBackupsStatement1748 = new BitSet(new long[]{0x0000020000000000L});
    public static final BitSet FOLLOW_K_BACKUPS_in_listBackupsStatement1750 = new BitSet(new long[]{0x0000000000000000L,0x0000000000200000L});
    public static final BitSet FOLLOW_K_FROM_in_listBackupsStatement1752 = new BitSet(new long[]{0L,4398046511104L});
    public static final BitSet FOLLOW_K_KEYSPACE_in_listBackupsStatement1754 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,12300L});
    public static final BitSet FOLLOW_keyspaceName_in_listBackupsStatement1758 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_K_VERIFY_in_verifyBackupStoreStatement1781 = new BitSet(new long[]{0x0000010000000000L});
    public static final BitSet FOLLOW_K_BACKUP_in_verifyBackupStoreStatement1783 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000040000000L});
    public static final BitSet FOLLOW_K_STORE_in_verifyBackupStoreStatement1785 = new BitSet(new long[]{-1153077288405827584L,3208669148453772784L,9133814596370113508L,4108L});
    public static final BitSet FOLLOW_backupStoreName_in_verifyBackupStoreStatement1789 = new BitSet(new long[]{0x0000000000000002L});

}
