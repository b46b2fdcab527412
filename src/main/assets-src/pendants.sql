-- Source of src/main/assets/pendants, the bundled SQLite database read by pendant/beans/PendantDB.
-- Built by build_pendants.py (sqlite3, then PRAGMA user_version = 2, which PendantDB opens as).
-- Column order is PendantDB's (onCreate and the parse* methods read by index); sentences carry the 9th column
-- `top` that PendantDB's queries order by and read. Names are JSON keyed by the codes of assets/lang.json;
-- pendant.lang and sentences.locale hold the numeric codes of its "dictionary" (1 zh, 2 tw, 3 ja, 4 en, 5 ko).
create table pendant(id primary key not null,bigUrl text,classId integer,downloadCount integer,fileSize integer,memo text,name text,pass integer,_size char(5),smallUrl text,superClassId integer,tabCode integer,textArea text,top integer,uploadTime text,uploadUserId nteger,uploadUserName text,bigPath text,smallPath text,source integer,useRate integer,lastUseTime text,lang text,emotion_id text default '0',direction_id text default '0',className text,downloadTime integer,viewSuperClassId text);
create table emotions (id primary key not null, name text, sentence_ids text, pendants_ids text, iconPath text,lastUseTime integer default 0,insertTime integer default 0,countUse integer default 0, bubble_ids text,top integer);
create table sentences (id primary key not null, content text, emotionid text, lastUseTime integer default 0,insertTime integer default 0,countUse integer default 0,locale text,memo text,top integer default 0);
create table superClass (classId primary key not null, childrenCount integer, name text, pendantCount integer, viewSuperClassId integer,top integer);

insert into emotions values (1, '{"zh":"开心","tw":"開心","en":"开心"}', '1,2,3', '1001,1002', 'snsversion/emotions/1.png', 0, 0, 0, '1101', 1);
insert into emotions values (2, '{"zh":"生气","tw":"生氣","en":"生气"}', '4,5', '1003', 'snsversion/emotions/2.png', 0, 0, 0, '', 2);
insert into emotions values (3, '{"zh":"难过","tw":"難過","en":"难过"}', '6,7', '1004', 'snsversion/emotions/3.png', 0, 0, 0, '', 3);
insert into emotions values (4, '{"zh":"得意","tw":"得意","en":"得意"}', '8', '1002', 'snsversion/emotions/4.png', 0, 0, 0, '', 4);

insert into sentences values (1, '今天心情好到飞起', '1', 0, 0, 0, '1,2,3,4,5', '#开心#', 1);
insert into sentences values (2, '哈哈哈，笑出声', '1', 0, 0, 0, '1,2,3,4,5', '', 2);
insert into sentences values (3, '你看我&&&我看你', '1,4', 0, 0, 0, '1,2,3,4,5', '', 3);
insert into sentences values (4, '别惹我，正在气头上', '2', 0, 0, 0, '1,2,3,4,5', '#生气#', 1);
insert into sentences values (5, '我要冷静一下', '2', 0, 0, 0, '1,2,3,4,5', '', 2);
insert into sentences values (6, '好想哭一会儿', '3', 0, 0, 0, '1,2,3,4,5', '', 1);
insert into sentences values (7, '下雨天和难过更配哦', '3', 0, 0, 0, '1,2,3,4,5', '', 2);
insert into sentences values (8, '没错，就是这么厉害', '4', 0, 0, 0, '1,2,3,4,5', '', 1);

insert into superClass values (11, 0, '表情', 3, 11, 1);
insert into superClass values (12, 0, '装饰', 1, 12, 2);

insert into pendant values (1001, '', 11, 0, 0, '笑脸', '{"zh":"笑脸","tw":"笑臉","en":"笑脸"}', 1, '160', '', 1, 1, '', 2, '2013-01-01', 1, '欢兔', 'snsversion/pendants/1001_b.png', 'snsversion/pendants/1001_s.png', 0, 0, '', '1,2,3,4,5', '1', '0', '表情', 0, '11');
insert into pendant values (1002, '', 11, 0, 0, '得意', '{"zh":"大拇指","tw":"大拇指","en":"大拇指"}', 1, '160', '', 1, 1, '', 1, '2013-01-01', 1, '欢兔', 'snsversion/pendants/1002_b.png', 'snsversion/pendants/1002_s.png', 0, 0, '', '1,2,3,4,5', '1,4', '0', '表情', 0, '11');
insert into pendant values (1003, '', 11, 0, 0, '怒', '{"zh":"怒火","tw":"怒火","en":"怒火"}', 1, '160', '', 1, 1, '', 0, '2013-01-01', 1, '欢兔', 'snsversion/pendants/1003_b.png', 'snsversion/pendants/1003_s.png', 0, 0, '', '1,2,3,4,5', '2', '0', '表情', 0, '11');
insert into pendant values (1004, '', 12, 0, 0, '下雨', '{"zh":"雨伞","tw":"雨傘","en":"雨伞"}', 1, '160', '', 1, 1, '', 0, '2013-01-01', 1, '欢兔', 'snsversion/pendants/1004_b.png', 'snsversion/pendants/1004_s.png', 0, 0, '', '1,2,3,4,5', '3', '0', '装饰', 0, '12');
insert into pendant values (1101, '', 31, 0, 0, '对话', '{"zh":"方框气泡","tw":"方框氣泡","en":"方框气泡"}', 1, '320', '', 3, 4, '{"textArea":[{"x":30,"y":40},{"x":290,"y":200}]}', 0, '2013-01-01', 1, '欢兔', 'snsversion/pendants/1101_b.png', 'snsversion/pendants/1101_s.png', 0, 0, '', '1,2,3,4,5', '1', '1', '对话框', 0, '31');

PRAGMA user_version = 2;

-- si: src/main/assets/si, the search index that db/SearchDBForProp copies in, built from the part below.
-- The table is SearchDBForProp.onCreate's; a row per sticker (tabCode bit 1) above, with the fields that
-- EPropSearch.parsePendantInfoToSI gives it (zh names; pinyin and initials as utils.CnToSpell makes them;
-- no download time for bundled stickers, so the addtime fields stay empty; createtime 2013-01-01).
create table if not exists search_pendants (id integer primary key autoincrement,propid integer unique, name text,name_pinyin text,name_py text,memo text,meno_pinyin text,meno_py text,classname text,classname_pinyin text,classname_py text,emotionname text,emotionname_pinyin,emotionname_py,addtime text,addtime_pinyin text,addtime_py text,firstchar text,createtime long);
insert into search_pendants (propid, name, name_pinyin, name_py, memo, meno_pinyin, meno_py, classname, classname_pinyin, classname_py, emotionname, emotionname_pinyin, emotionname_py, addtime, addtime_pinyin, addtime_py, firstchar, createtime) values (1001, '笑脸', 'xiaolian', 'xl', '笑脸', 'xiaolian', 'xl', '表情', 'biaoqing', 'bq', '开心', 'kaixin', 'kx', '', '', '', 'x', 1356998400000);
insert into search_pendants (propid, name, name_pinyin, name_py, memo, meno_pinyin, meno_py, classname, classname_pinyin, classname_py, emotionname, emotionname_pinyin, emotionname_py, addtime, addtime_pinyin, addtime_py, firstchar, createtime) values (1002, '大拇指', 'damuzhi', 'dmz', '得意', 'deyi', 'dy', '表情', 'biaoqing', 'bq', '开心得意', 'kaixindeyi', 'kxdy', '', '', '', 'd', 1356998400000);
insert into search_pendants (propid, name, name_pinyin, name_py, memo, meno_pinyin, meno_py, classname, classname_pinyin, classname_py, emotionname, emotionname_pinyin, emotionname_py, addtime, addtime_pinyin, addtime_py, firstchar, createtime) values (1003, '怒火', 'nuhuo', 'nh', '怒', 'nu', 'n', '表情', 'biaoqing', 'bq', '生气', 'shengqi', 'sq', '', '', '', 'n', 1356998400000);
insert into search_pendants (propid, name, name_pinyin, name_py, memo, meno_pinyin, meno_py, classname, classname_pinyin, classname_py, emotionname, emotionname_pinyin, emotionname_py, addtime, addtime_pinyin, addtime_py, firstchar, createtime) values (1004, '雨伞', 'yusan', 'ys', '下雨', 'xiayu', 'xy', '装饰', 'zhuangshi', 'zs', '难过', 'nanguo', 'ng', '', '', '', 'y', 1356998400000);
PRAGMA user_version = 1;
